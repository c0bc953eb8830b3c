package tw.com.gardatro.funpark

import tw.com.gardatro.App

/** The Application named in the manifest; MainActivity casts getApplication() to it. */
class FunparkApplication : App() {
    val epubRepository = EpubRepository()
}
