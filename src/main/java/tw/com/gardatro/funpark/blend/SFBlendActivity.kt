/*
 * onCreate reads the SFBook from the intent and builds a UniPlayer with the book's licence key. It
 * attaches the player to a UniView set as the whole content, and gives it one DASH MediaConfig per
 * media item, titled by the item and with the book's name as channel. Then it loads and plays.
 * onDestroy releases the player.
 */
package tw.com.gardatro.funpark.blend

import android.app.Activity
import android.os.Bundle
import com.normetor.player.playback.presentation.UniPlayer
import com.normetor.player.playback.presentation.UniView
import com.normetor.player.playback.presentation.model.MediaConfig
import com.normetor.player.playback.presentation.model.PlayerConfig
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import tw.com.gardatro.funpark.utils.SFBook

/**
 * Plays a book's media (the SFBook in [EXTRA_BOOK]) in the player SDK's view, from the first item
 * on.
 */
class SFBlendActivity : Activity() {
    lateinit var book: SFBook
    lateinit var uniView: UniView
    var player: UniPlayerImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The cast throws if the intent carries no SFBook under EXTRA_BOOK, so the activity must
        // be started with one.
        book = intent.getSerializableExtra(EXTRA_BOOK) as SFBook

        uniView = UniView(this)
        setContentView(uniView)

        // The local val is non-null, so the setup calls need no safe calls; the field keeps it for
        // onDestroy.
        val player = UniPlayer.Builder(this, PlayerConfig(licenseKey = book.licenseKey)).build()
        this.player = player
        uniView.setUnifiedPlayer(player)
        player.setMediaConfigs(book.mediaList.map {
            MediaConfig(
                source = MediaConfig.Source(it.url, MediaConfig.Protocol.DASH),
                title = it.title,
                channel = book.name
            )
        })
        player.loadCurrentMedia()
        player.play()
    }

    override fun onDestroy() {
        player?.release()
        player = null
        super.onDestroy()
    }

    companion object {
        const val EXTRA_BOOK = "extra_book"
    }
}
