package com.normetor.ottfs.offline.db.entity

import androidx.room.Entity
import androidx.room.PrimaryKey
import com.normetor.ottfs.offline.dash.ContentProtection
import com.normetor.ottfs.offline.model.Download

@Entity(tableName = "downloads")
class DownloadEntity {
    /**
     * With autoGenerate, Room treats 0 as unset and assigns a new id on insert.
     */
    @PrimaryKey(autoGenerate = true)
    var id : Int = 0
    lateinit var mpdUrl : String
    lateinit var state : Download.State
    var progress : Int = 0
    lateinit var mpdFilePath : String
    lateinit var folderPath : String
    var isLicenseDownloaded : Boolean = false
    lateinit var contentProtections : List<ContentProtection>
    var totalSegmentsCount: Int = 0
    var downloadedSegmentsCount : Int = 0
    lateinit var needDownloadSegmentUrls : List<String>
    fun toDownload(): Download {
        return Download(this.id, this.mpdUrl, this.state, this.progress, this.mpdFilePath)
    }

    override fun hashCode(): Int {
        // Each step multiplies the running value by 31 and adds the next field's hash, wrapping
        // silently on Int overflow. Int fields add their own value. For example, id 2 gives 2 * 31
        // = 62 before the mpdUrl hash is added.
        return (((((((((this.id.hashCode() * 31 + this.mpdUrl.hashCode()) * 31 + this.state.hashCode()) * 31 + this.progress) * 31 + this.mpdFilePath.hashCode()) * 31 + this.folderPath.hashCode()) * 31 + this.isLicenseDownloaded.hashCode()) * 31 + this.contentProtections.hashCode()) * 31 + this.totalSegmentsCount) * 31 + this.downloadedSegmentsCount) * 31 + this.needDownloadSegmentUrls.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        // A null or a different type is never equal.
        if (other !is DownloadEntity) return false

        if (this.id != other.id) return false
        if (this.mpdUrl != other.mpdUrl) return false
        if (this.state != other.state) return false
        if (this.progress != other.progress) return false
        if (this.mpdFilePath != other.mpdFilePath) return false
        if (this.folderPath != other.folderPath) return false
        if (this.isLicenseDownloaded != other.isLicenseDownloaded) return false
        // List fields compare element by element in order, so the same items in a different order
        // are unequal.
        if (this.contentProtections != other.contentProtections) return false
        if (this.totalSegmentsCount != other.totalSegmentsCount) return false
        if (this.downloadedSegmentsCount != other.downloadedSegmentsCount) return false
        if (this.needDownloadSegmentUrls != other.needDownloadSegmentUrls) return false
        return true
    }

    internal object Converter {
        fun toDownloads(downloadEntities: List<DownloadEntity>): ArrayList<Download> {
            // The list is pre-sized to the input so it does not grow while filling. An empty input
            // yields an empty list.
            val downloads = ArrayList<Download>(downloadEntities.size)
            for (downloadEntity in downloadEntities) {
                downloads.add(downloadEntity.toDownload())
            }
            return downloads
        }
    }

    override fun toString(): String {
        return "DownloadEntity(id=${this.id}, mpdUrl=${this.mpdUrl}, " +
                "state=${this.state}, progress=${this.progress}, " +
                "mpdFilePath=${this.mpdFilePath}, folderPath=${this.folderPath}, " +
                "isLicenseDownloaded=${this.isLicenseDownloaded}," +
                " contentProtections=${this.contentProtections}, totalSegmentsCount=${this.totalSegmentsCount}, " +
                "downloadedSegmentsCount=${this.downloadedSegmentsCount}, " +
                "needDownloadSegmentUrls=${this.needDownloadSegmentUrls})"
    }

}
