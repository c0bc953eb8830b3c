/*
 * Each record is stored as Gson JSON under the key "bookId/mediaId". Saving a record with the same
 * pair therefore overwrites the earlier one, and getRecords parses every value in the file.
 */
package tw.com.gardatro.funpark.blend.utils

import android.content.Context
import tw.com.gardatro.funpark.utils.gson

/** Keeps the offline records in the SharedPreferences file "offline_records", one JSON entry each. */
class OfflineRecordManager(context: Context) {
    private val preferences =
        context.applicationContext.getSharedPreferences("offline_records", Context.MODE_PRIVATE)

    private fun key(bookId: String, mediaId: String) = "$bookId/$mediaId"

    fun getRecord(bookId: String, mediaId: String): OfflineRecord? =
        preferences.getString(key(bookId, mediaId), null)
            ?.let { gson.fromJson(it, OfflineRecord::class.java) }

    /**
     * Every value in the file must be a JSON string of a record, because a value of any other type
     * fails the cast.
     */
    fun getRecords(): List<OfflineRecord> =
        preferences.all.values.map { gson.fromJson(it as String, OfflineRecord::class.java) }

    fun saveRecord(record: OfflineRecord) {
        // commit writes to disk before it returns, on the calling thread.
        preferences.edit().putString(key(record.bookId, record.mediaId), gson.toJson(record)).commit()
    }

    fun deleteRecord(bookId: String, mediaId: String) {
        preferences.edit().remove(key(bookId, mediaId)).commit()
    }
}
