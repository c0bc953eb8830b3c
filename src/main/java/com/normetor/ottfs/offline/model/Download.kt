package com.normetor.ottfs.offline.model

/** What the app sees of one offline download; progress is in percent. */
data class Download(
    val id: Int,
    val mpdUrl: String,
    val state: State,
    val progress: Int,
    val mpdFilePath: String,
) {
    enum class State { QUEUED, DOWNLOADING, COMPLETED, FAILED }
}
