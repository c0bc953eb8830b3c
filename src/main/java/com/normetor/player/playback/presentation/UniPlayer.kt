/*
 * Builds a complete UniPlayerImpl, with all its collaborators, from a Context and a PlayerConfig
 * in a single build call. It first creates a SupervisorJob-backed main-thread scope and resolves
 * the license key and version. It then creates the network repositories, the BV player wrapped in
 * PlayerModelImpl, one PlaybackManagerImpl, the logging and analytics chain and the use cases,
 * each after the objects it takes as arguments. The player model, playback manager, PSE config
 * helper and scope are single instances handed to several consumers, so they all act on the same
 * objects. The license version picks both the validation strategy and the analytics token mode.
 */
package com.normetor.player.playback.presentation

import android.content.Context
import android.content.pm.PackageManager
import com.normetor.ottfs.player.BVPlayerFactory
import com.normetor.ottfs.player.data.BVLoadControl
import com.normetor.ottfs.player.data.BVPlayerConfig
import com.normetor.player.analytics.presentation.manager.AnalyticsManager
import com.normetor.player.analytics.presentation.model.AnalyticsConfig
import com.normetor.player.network.di.dcsl.DCSLNetworkInjector
import com.normetor.player.network.di.flag.FlagNetworkInjector
import com.normetor.player.network.di.playback.PlaybackNetworkInjector
import com.normetor.player.playback.data.provider.DefaultAnalyticsPlaybackProvider
import com.normetor.player.playback.data.repository.PlayerModelImpl
import com.normetor.player.playback.domain.manager.PlaybackManagerImpl
import com.normetor.player.playback.domain.manager.log.PaaSLogEventHandler
import com.normetor.player.playback.domain.manager.log.PaaSLogger
import com.normetor.player.playback.domain.manager.log.PaaSLoggerHelper
import com.normetor.player.playback.domain.manager.refresh.LicenseTokenRefreshManager
import com.normetor.player.playback.domain.model.CommonProperty
import com.normetor.player.playback.domain.usecase.CreatePlaybackSeekDataProviderUseCase
import com.normetor.player.playback.domain.usecase.GetLicenseConfigUseCase
import com.normetor.player.playback.domain.usecase.GetManifestValidationUseCase
import com.normetor.player.playback.domain.usecase.GetPlayerFlagsUseCase
import com.normetor.player.playback.domain.usecase.LoadThumbnailUseCase
import com.normetor.player.playback.domain.usecase.RequestFlagAndLicenseUseCase
import com.normetor.player.playback.domain.usecase.offline_playback.LegacyOfflinePlaybackUseCase
import com.normetor.player.playback.domain.usecase.offline_playback.OfflinePlaybackUseCase
import com.normetor.player.playback.domain.usecase.online_playback.CountdownPlayerLicenseRemainingSecondsForRefreshUseCase
import com.normetor.player.playback.domain.usecase.online_playback.DownloadManifestUseCase
import com.normetor.player.playback.domain.usecase.online_playback.GetContentInfoUseCase
import com.normetor.player.playback.domain.usecase.online_playback.GetLicenseRemainingSecondsUseCase
import com.normetor.player.playback.domain.usecase.online_playback.OnlineHlsPlaybackUseCase
import com.normetor.player.playback.domain.usecase.online_playback.OnlinePlaybackUseCase
import com.normetor.player.playback.domain.usecase.online_playback.PrepareContentBundleUseCase
import com.normetor.player.playback.domain.usecase.online_playback.PrepareHlsContentBundleUseCase
import com.normetor.player.playback.domain.usecase.online_playback.UpdatePSEInfoToPlaybackAndLoggerUseCase
import com.normetor.player.playback.domain.usecase.online_playback.ValidatePlayerLicenseStrategy
import com.normetor.player.playback.domain.usecase.online_playback.ValidatePlayerLicenseStrategyV1UseCase
import com.normetor.player.playback.domain.usecase.online_playback.ValidatePlayerLicenseStrategyV2UseCase
import com.normetor.player.playback.domain.usecase.online_playback.ValidatePlayerLicenseUseCase
import com.normetor.player.playback.domain.usecase.pse.PSEConfigHelper
import com.normetor.player.playback.domain.usecase.pse.SelectQualityUseCase
import com.normetor.player.playback.domain.usecase.pse.SetQualityToPlaybackManagerWhenFirstLoadedUseCase
import com.normetor.player.playback.presentation.model.PlayerConfig
import com.normetor.player.playback.presentation.presenter.UniPlayerImpl
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

/**
 * Public player type; the nested Builder assembles its concrete implementation.
 */
interface UniPlayer {
    /**
     * Only stores the caller's context and configuration; nothing is created until build runs.
     */
    class Builder(private val context: Context, private val config: PlayerConfig) {

        /**
         * Each call creates a new job, scope, player model and playback manager. UniPlayerImpl is
         * created last and gets the same job and scope given to LicenseTokenRefreshManager, so
         * cancelling that job cancels coroutines launched by either.
         */
        fun build(): UniPlayerImpl {
            // Create some common values/classes
            val job = SupervisorJob()
            // Main.immediate runs launched work at once when already on the main thread instead of
            // re-posting it; the SupervisorJob keeps one failing child coroutine from cancelling
            // its siblings or the scope.
            val scope = CoroutineScope(Dispatchers.Main.immediate + job)

            // An explicit key in PlayerConfig wins, and the app manifest is read only when it is
            // null. Example: licenseKey null plus a meta-data entry UNI_PLAYER_LICENSE_KEY gives
            // that entry's string; with no such entry the key stays null.
            val licenseKey = config.licenseKey
                ?: try {
                    // metaData is null when the application declares no meta-data, and the safe
                    // call then yields null rather than throwing.
                    context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData?.getString("UNI_PLAYER_LICENSE_KEY")
                } catch (e: PackageManager.NameNotFoundException) {
                    // A failed package lookup is treated like a missing key, so build continues
                    // with a null key instead of throwing.
                    null
                }
            // Drives two branches below: the validation strategy picked in the when expression and
            // the value passed to useNewLicenseToken.
            val licenseVersion = config.serviceConfig.licenseVersion

            // Create network repositories
            val flagRepository = FlagNetworkInjector.provideRepository()
            val playbackRepository = PlaybackNetworkInjector.provideRepository()

            // Create internal player model & playback manager
            val playerModel = PlayerModelImpl(player = BVPlayerFactory.create().apply {
                // When config.loadControl is null, all four buffer values given to BVLoadControl
                // are null; otherwise each field is passed as it stands, nulls included.
                val bvPlayerConfig = BVPlayerConfig(
                    config.trackSelectionController, config.userAgent, BVLoadControl(
                        config.loadControl?.minBufferMs, config.loadControl?.maxBufferMs, config.loadControl?.bufferForPlaybackMs, config.loadControl?.bufferForPlaybackAfterRebufferMs
                    ), config.enableCache, config.enableOffline, config.enableRetry, config.enableDebugLog, config.timeoutMillis
                )
                // The player receives the application context rather than the caller's context,
                // and init runs before enableRepeatMode on the same instance inside apply.
                init(context.applicationContext, bvPlayerConfig)
                enableRepeatMode(config.isRepeat)
            })
            // One instance goes to the download, content-info, content-bundle, offline, quality
            // and HLS use cases and to UniPlayerImpl, so all of them work on the same manager.
            val playbackManager = PlaybackManagerImpl()

            // Create internal license token manager
            val licenseTokenRefreshManager = LicenseTokenRefreshManager(playbackRepository, scope)

            // PaaSLoggerHelper
            val paaSLoggerHelper = PaaSLoggerHelper(playerModel)

            // Create common property
            val version: String = "5.10.1".let {
                // Keeps the first match of three dot-separated digit runs; for the literal 5.10.1
                // the whole string matches, while a value such as 5.10.1-beta would be trimmed to
                // 5.10.1.
                Regex("(\\d*\\.\\d*\\.\\d*)").find(it)?.value ?: ""
            }
            // The extracted version travels with the caller's common properties and extra into
            // PaaSLogEventHandler below.
            val commonProperty = CommonProperty(config.commonProperties, version, config.extra)

            // Create DCLS Repository
            val dclsRepository = DCSLNetworkInjector.provideRepository()

            // Create analytics manager
            val isV2 = if (licenseVersion == PlayerConfig.ServiceConfig.LicenseVersion.V2) true else false
            // Reads from the same playerModel that wraps the BV player and is also given to
            // PaaSLoggerHelper.
            val analyticsPlaybackProvider = DefaultAnalyticsPlaybackProvider(playerModel)
            val analyticsConfig = AnalyticsConfig.Builder().build()
            // Analytics gets the default AnalyticsConfig; its other inputs from this builder are
            // the context, the playback provider and the token flag set next.
            val analyticsManager: AnalyticsManager = AnalyticsManager.Builder(context, analyticsConfig, analyticsPlaybackProvider).build()
            // isV2 is true only for LicenseVersion.V2, so a V1 configuration passes false here.
            analyticsManager.useNewLicenseToken(isV2)

            // PaaSLogger
            val paaSLogEventHandler = PaaSLogEventHandler(commonProperty, config.playLogger, paaSLoggerHelper, analyticsManager)
            // PaaSLogger wraps the handler, which is given the common properties, the caller's
            // playLogger, the player-backed PaaSLoggerHelper and the analytics manager.
            val paaSLogger = PaaSLogger(paaSLogEventHandler)

            // Config
            val pseConfigHelper = PSEConfigHelper()

            // Create use cases
            val createPlaybackSeekDataProviderUseCase = CreatePlaybackSeekDataProviderUseCase(context, LoadThumbnailUseCase(Dispatchers.IO))
            val getPlayerFlagsUseCase = GetPlayerFlagsUseCase(flagRepository)
            // Receives the license key resolved above, which may be null, together with the
            // license version.
            val getLicenseConfigUseCase = GetLicenseConfigUseCase(licenseKey, licenseVersion)
            val getManifestValidationUseCase = GetManifestValidationUseCase()
            // This when is an expression over the enum, so it must cover every LicenseVersion;
            // adding a version without a branch stops this from compiling.
            val validatePlayerLicenseStrategy: ValidatePlayerLicenseStrategy = when (licenseVersion) {
                PlayerConfig.ServiceConfig.LicenseVersion.V1 -> ValidatePlayerLicenseStrategyV1UseCase(playbackRepository)
                PlayerConfig.ServiceConfig.LicenseVersion.V2 -> ValidatePlayerLicenseStrategyV2UseCase(playbackRepository)
            }
            // Validation goes through whichever strategy was picked; RequestFlagAndLicenseUseCase
            // below combines it with flag fetching and the license config.
            val validatePlayerLicenseUseCase = ValidatePlayerLicenseUseCase(validatePlayerLicenseStrategy)
            // Shares pseConfigHelper with PrepareContentBundleUseCase, so both use the same PSE
            // configuration object.
            val updatePSEInfoToPlaybackAndLoggerUseCase = UpdatePSEInfoToPlaybackAndLoggerUseCase(playbackManager, paaSLogger, pseConfigHelper)
            val requestFlagAndLicenseUseCase = RequestFlagAndLicenseUseCase(getPlayerFlagsUseCase, getLicenseConfigUseCase, validatePlayerLicenseUseCase)
            val countdownPlayerLicenseRemainingSecondsForRefreshUseCase = CountdownPlayerLicenseRemainingSecondsForRefreshUseCase(GetLicenseRemainingSecondsUseCase(),
                licenseTokenRefreshManager)
            // config.isHlsEnabled is passed both here and straight to UniPlayerImpl;
            // DownloadManifestUseCase gets playbackRepository while PrepareContentBundleUseCase
            // gets dclsRepository and the shared pseConfigHelper.
            val onlinePlaybackUseCase = OnlinePlaybackUseCase(config.isHlsEnabled,
                DownloadManifestUseCase(playbackManager, playbackRepository),
                GetContentInfoUseCase(playbackManager),
                PrepareContentBundleUseCase(playbackManager, dclsRepository, pseConfigHelper))
            // Both offline paths are built on every call, each with the context and the shared
            // playback manager.
            val offlinePlaybackUseCase = OfflinePlaybackUseCase(context, playbackManager)
            val legacyOfflinePlaybackUseCase = LegacyOfflinePlaybackUseCase(context, playbackManager)
            val setQualityToPlaybackManagerWhenFirstLoadedUseCase = SetQualityToPlaybackManagerWhenFirstLoadedUseCase(playbackManager)
            val selectQualityUseCase = SelectQualityUseCase(playbackManager)
            // The HLS bundle step takes only the playback manager, unlike the online bundle step,
            // which also takes the DCSL repository and the PSE helper.
            val onlineHlsPlaybackUseCase = OnlineHlsPlaybackUseCase(PrepareHlsContentBundleUseCase(playbackManager))

            // Create UniPlayer
            return UniPlayerImpl(context, playerModel, playbackManager, licenseTokenRefreshManager, paaSLogger, createPlaybackSeekDataProviderUseCase, requestFlagAndLicenseUseCase,
                getManifestValidationUseCase, updatePSEInfoToPlaybackAndLoggerUseCase, countdownPlayerLicenseRemainingSecondsForRefreshUseCase, onlinePlaybackUseCase, offlinePlaybackUseCase,
                legacyOfflinePlaybackUseCase, setQualityToPlaybackManagerWhenFirstLoadedUseCase, selectQualityUseCase, onlineHlsPlaybackUseCase, config.isHlsEnabled, job, scope)
        }
    }

    companion object {
    }
}
