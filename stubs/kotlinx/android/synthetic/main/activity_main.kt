// Stand-in for the synthetic view properties of layout activity_main, which the
// kotlin-android-extensions compiler plugin would generate; that plugin can't run here.
package kotlinx.android.synthetic.main.activity_main

import android.app.Activity
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.FloatingActionButton
import de.zennorel.apps.factory.voice.dialer.R

val Activity.navigation: BottomNavigationView get() = findViewById(R.id.navigation)
val Activity.fab: FloatingActionButton get() = findViewById(R.id.fab)
