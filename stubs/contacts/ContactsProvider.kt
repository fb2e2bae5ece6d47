// Stand-in for the device's contacts provider, which Robolectric lacks: phone rows in SQLite that
// answer queries of Phone.CONTENT_URI with their projection, selection and sort order, and take
// inserts there. The start and the tests register it for ContactsContract.AUTHORITY.
package contacts

import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.ContactsContract.CommonDataKinds.Phone

class ContactsProvider : ContentProvider() {

    private lateinit var database: SQLiteDatabase

    override fun onCreate(): Boolean {
        database = SQLiteDatabase.create(null)
        database.execSQL(
            "CREATE TABLE $TABLE (${Phone._ID} INTEGER PRIMARY KEY, ${Phone.NUMBER} TEXT, " +
                "${Phone.DISPLAY_NAME} TEXT, ${Phone.PHOTO_URI} TEXT, ${Phone.STARRED} INTEGER NOT NULL DEFAULT 0)"
        )
        return true
    }

    override fun query(uri: Uri, projection: Array<String>?, selection: String?, selectionArgs: Array<String>?,
                       sortOrder: String?): Cursor {
        checkUri(uri)
        return database.query(TABLE, projection, selection, selectionArgs, null, null, sortOrder)
    }

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        checkUri(uri)
        return ContentUris.withAppendedId(uri, database.insertOrThrow(TABLE, null, values))
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException()

    override fun getType(uri: Uri): String? = null

    private fun checkUri(uri: Uri) {
        require(uri == Phone.CONTENT_URI) { "Unknown URI $uri" }
    }

    companion object {
        private const val TABLE = "phones"
    }
}
