// Stand-in for the synthetic view properties of layout activity_menu, which the
// kotlin-android-extensions compiler plugin would generate; that plugin can't run here.
package kotlinx.android.synthetic.main.activity_menu

import android.app.Activity
import android.support.v7.widget.CardView
import android.view.View
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import com.google.android.gms.ads.AdView
import de.hdodenhof.circleimageview.CircleImageView
import de.zennorel.apps.factory.voice.dialer.R

/**
 * Declared non-null, each property throws when the shown layout lacks the view; the plugin's
 * generated properties are platform-typed and give null instead.
 */
val Activity.btnDial: Button get() = findViewById(R.id.btnDial)
val Activity.btnSettings: Button get() = findViewById(R.id.btnSettings)
val Activity.btnQuickDial: Button get() = findViewById(R.id.btnQuickDial)
val Activity.btnTest: Button get() = findViewById(R.id.btnTest)
val Activity.btnRateApp: Button get() = findViewById(R.id.btnRateApp)
val Activity.btnSendFeedback: Button get() = findViewById(R.id.btnSendFeedback)
val Activity.cardViewLastDialedNumber: CardView get() = findViewById(R.id.cardViewLastDialedNumber)
val Activity.fl_show_last_dialed_contact: FrameLayout get() = findViewById(R.id.fl_show_last_dialed_contact)
val Activity.fl_tap_to_speak: FrameLayout get() = findViewById(R.id.fl_tap_to_speak)
val Activity.avatar: CircleImageView get() = findViewById(R.id.avatar)
val Activity.contactName: TextView get() = findViewById(R.id.contactName)
val Activity.phoneNumber: TextView get() = findViewById(R.id.phoneNumber)
val Activity.sendSms: View get() = findViewById(R.id.sendSms)
val Activity.adView: AdView get() = findViewById(R.id.adView)
