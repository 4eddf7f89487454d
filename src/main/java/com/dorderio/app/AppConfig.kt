/*
 * Holds the app's shared constants and the environment switch that picks its server endpoints.
 * Most members are compile-time strings and numbers used as agreed keys: command ids, argument
 * keys, stored-preference keys, JSON field names, REST path templates, store product ids and
 * prices. The mutable flags isProduction, isStaging, isQa, isQc and isEnvironmentOverrideEnabled
 * are read again on every access by the URL getters, which test them in a fixed order. So the
 * flags must be set before a URL is read, and changing them later changes every later result. The
 * vals near the end are instead fixed once, when the object first initializes.
 */
package com.dorderio.app

import com.dorderio.app.utilities.StorageRegions
import com.dorderio.app.utilities.isAltBrand
import com.dorderio.app.utilities.isEditorV2
import com.dorderio.app.utilities.isLegacyUser
import com.dorderio.app.utilities.yearlyV4Enabled
import com.dorderio.app.utilities.yearlyV4Excluded
import com.dorderio.app.utilities.yearlyV4Forced
import com.dorderio.core.base.defaultPrefs
import com.dorderio.core.base.getStringOrEmpty
import java.util.concurrent.TimeUnit

/**
 * A Kotlin object has one instance, created on first access. Each const val is copied into its
 * callers at compile time, so changing one means recompiling every module that reads it. Plain
 * vals are computed once during that first initialization, in declaration order, while properties
 * with get() are evaluated again on every read.
 */
object AppConfig {
    /**
     * Font style names: each weight appears alone and with Italic and Oblique appended directly,
     * with no separator (SemiBold plus Italic gives SemiBoldItalic). Synonymous weights such as
     * ExtraLight and UltraLight, or SemiBold and DemiBold, are kept as separate entries.
     */
    const val FONT_THIN = "Thin"
    const val FONT_THIN_ITALIC = "ThinItalic"
    const val FONT_THIN_OBLIQUE = "ThinOblique"
    const val FONT_EXTRALIGHT = "ExtraLight"
    const val FONT_EXTRALIGHT_ITALIC = "ExtraLightItalic"
    const val FONT_EXTRALIGHT_OBLIQUE = "ExtraLightOblique"
    const val FONT_ULTRALIGHT = "UltraLight"
    const val FONT_ULTRALIGHT_ITALIC = "UltraLightItalic"
    const val FONT_ULTRALIGHT_OBLIQUE = "UltraLightOblique"
    const val FONT_LIGHT = "Light"
    const val FONT_LIGHT_ITALIC = "LightItalic"
    const val FONT_LIGHT_OBLIQUE = "LightOblique"
    const val FONT_REGULAR = "Regular"
    const val FONT_REGULAR_ITALIC = "RegularItalic"
    const val FONT_REGULAR_OBLIQUE = "RegularOblique"
    const val FONT_BLACK = "Black"
    const val FONT_BLACK_ITALIC = "BlackItalic"
    const val FONT_BLACK_OBLIQUE = "BlackOblique"
    const val FONT_MEDIUM = "Medium"
    const val FONT_MEDIUM_ITALIC = "MediumItalic"
    const val FONT_MEDIUM_OBLIQUE = "MediumOblique"
    const val FONT_SEMIBOLD = "SemiBold"
    const val FONT_SEMIBOLD_ITALIC = "SemiBoldItalic"
    const val FONT_SEMIBOLD_OBLIQUE = "SemiBoldOblique"
    const val FONT_DEMIBOLD = "DemiBold"
    const val FONT_DEMIBOLD_ITALIC = "DemiBoldItalic"
    const val FONT_DEMIBOLD_OBLIQUE = "DemiBoldOblique"
    const val FONT_BOLD = "Bold"
    const val FONT_BOLD_ITALIC = "BoldItalic"
    const val FONT_BOLD_OBLIQUE = "BoldOblique"
    const val FONT_HEAVY = "Heavy"
    const val FONT_HEAVY_ITALIC = "HeavyItalic"
    const val FONT_HEAVY_OBLIQUE = "HeavyOblique"
    const val FONT_ULTRA = "Ultra"
    const val FONT_ULTRA_ITALIC = "UltraItalic"
    const val FONT_ULTRA_OBLIQUE = "UltraOblique"
    const val FONT_ULTRABLACK = "UltraBlack"
    const val FONT_ULTRABLACK_ITALIC = "UltraBlackItalic"
    const val FONT_ULTRABLACK_OBLIQUE = "UltraBlackOblique"
    const val FONT_EXTRABOLD = "ExtraBold"
    const val FONT_EXTRABOLD_ITALIC = "ExtraBoldItalic"
    const val FONT_EXTRABOLD_OBLIQUE = "ExtraBoldOblique"
    const val FONT_HAIRLINE = "Hairline"
    const val FONT_HAIRLINE_ITALIC = "HairlineItalic"
    const val FONT_HAIRLINE_OBLIQUE = "HairlineOblique"
    const val FONT_EXTRA = "Extra"
    const val FONT_EXTRA_ITALIC = "ExtraItalic"
    const val FONT_EXTRA_OBLIQUE = "ExtraOblique"
    const val FONT_NORMAL = "Normal"
    const val FONT_NORMAL_ITALIC = "NormalItalic"
    const val FONT_NORMAL_OBLIQUE = "NormalOblique"
    /**
     * These two hold only the slant. Each is also the ending of every italic or oblique value
     * above, so a suffix test for Italic is true for FONT_BOLD_ITALIC as well as for FONT_ITALIC.
     */
    const val FONT_ITALIC = "Italic"
    const val FONT_OBLIQUE = "Oblique"

    /**
     * Seconds, unlike the millisecond values below, so it needs TimeUnit.SECONDS wherever a unit
     * is passed with it.
     */
    const val defaultTimeoutSeconds = 30L
    const val oneMillisecond = 1L
    /**
     * These are plain vals, not const, because a TimeUnit call is not a compile-time constant;
     * they are computed once when the object initializes. One day is 86,400,000 ms, thirty minutes
     * 1,800,000 ms and three hours 10,800,000 ms.
     */
    val oneDayMillis = TimeUnit.DAYS.toMillis(1L)
    val thirtyMinutesMillis = TimeUnit.MINUTES.toMillis(30L)
    /**
     * 30 days is 2,592,000,000 ms, above Int.MAX_VALUE (2,147,483,647), so it must stay a Long;
     * converting it to Int would overflow to a negative number.
     */
    val thirtyDaysMillis = TimeUnit.DAYS.toMillis(30L)
    /**
     * Holds the same 86,400,000 ms as oneDayMillis.
     */
    val dayMillis = TimeUnit.DAYS.toMillis(1L)
    val threeHoursMillis = TimeUnit.HOURS.toMillis(3L)

    /**
     * Command identifiers. Wherever two sides compare them, only the string value counts, not the
     * constant's name. Renaming a constant is therefore harmless, but changing a value breaks any
     * code that still compares against the old string, and two constants sharing one value could
     * not be told apart. Most values equal their constant names.
     */
    const val cmdOnTheFlyJpegIsNowThere = "cmdOnTheFlyJpegIsNowThere"
    const val cmdWebViewLoaded = "cmdWebViewLoaded"
    const val cmdNewNotifications = "cmdNewNotifications"
    const val cmdMoveToVideoSegment = "cmdMoveToVideoSegment"
    const val cmdChangeVideoOrder = "cmdChangeVideoOrder"
    const val cmdUpdateProjectInPageOrder = "cmdUpdateProjectInPageOrder"
    const val cmdUpdateProject = "cmdUpdateProject"
    const val cmdUpdateProjectPage = "cmdUpdateProjectPage"
    const val cmdDeleteProject = "cmdDeleteProject"
    const val cmdUpdateProjectInEditor = "cmdUpdateProjectInEditor"
    /**
     * The name ends in Cmd but the value does not, so the string is cmdUpdateCurrentPage. The same
     * applies to cmdShowFacebookSignInCmd, cmdHomeScreenNowVisibleCmd and
     * cmdUpdateProjectFolderCmd, whose value also turns Folder into Folders.
     */
    const val cmdUpdateCurrentPageCmd = "cmdUpdateCurrentPage"
    const val cmdUpdatePageProperties = "cmdUpdatePageProperties"
    const val cmdUpdateVideoPart = "cmdUpdateVideoPart"
    const val cmdAddVideo = "cmdAddVideo"
    const val cmdAddVideoPart = "cmdAddVideoPart"
    const val cmdDeleteVideoPart = "cmdDeleteVideoPart"
    const val cmdSeekToSegmentOnAdd = "cmdSeekToSegmentOnAdd"
    const val cmdUpdateVideoPartInVideoOrder = "cmdUpdateVideoPartInVideoOrder"
    const val cmdSelectVideoPartInVideoOrder = "cmdSelectVideoPartInVideoOrder"
    const val cmdVideoPartReversed = "cmdVideoPartReversed"
    const val cmdUpdateVideoProject = "cmdUpdateVideoProject"
    const val cmdAddVideoProject = "cmdAddVideoProject"
    const val cmdDeleteVideoProject = "cmdDeleteVideoProject"
    const val cmdHidePageOrderProgress = "cmdHidePageOrderProgress"
    const val cmdShowFacebookSignInCmd = "cmdShowFacebookSignIn"
    const val cmdLoadFacebookAlbums = "cmdLoadFacebookAlbums"
    const val cmdLoadFacebookAlbum = "cmdLoadFacebookAlbum"
    const val cmdNewSearchString = "cmdNewSearchString"
    const val cmdShowSearchOptions = "cmdShowSearchOptions"
    const val cmdSearchExpanded = "cmdSearchExpanded"
    const val cmdSearchCollapsed = "cmdSearchCollapsed"
    const val cmdImagesCacheUpdated = "cmdImagesCacheUpdated"
    const val cmdElementsCacheUpdated = "cmdElementsCacheUpdated"
    const val cmdBrandKitItemsUpdated = "cmdBrandKitItemsUpdated"
    const val cmdBrandKitPaletteUpdated = "cmdBrandKitPaletteUpdated"
    const val cmdRefreshBrandKitFolders = "cmdRefreshBrandKitFolders"
    const val cmdShowBrandKitFolders = "cmdShowBrandKitFolders"
    const val cmdShowProjectFolders = "cmdShowProjectFolders"
    const val cmdShowParentProjectFolder = "cmdShowParentProjectFolder"
    const val cmdRefreshProjectFolders = "cmdRefreshProjectFolders"
    const val cmdProjectFoldersEmptyChanged = "cmdProjectFoldersEmptyChanged"
    const val cmdLoadedProjectFolders = "cmdLoadedProjectFolders"
    const val cmdUpdateProjectFolderCmd = "cmdUpdateProjectFolders"
    const val cmdUpdateProjects = "cmdUpdateProjects"
    const val cmdUpdateParentIdOfElement = "cmdUpdateParentIdOfElement"
    const val cmdPhotoUploaded = "cmdPhotoUploaded"
    const val cmdPhotoPicked = "cmdPhotoPicked"
    const val cmdPhotoUploadProgressUpdate = "cmdPhotoUploadProgressUpdate"
    const val cmdPhotoUploadCancel = "cmdPhotoUploadCancel"
    const val cmdPhotoUploadCancelled = "cmdPhotoUploadCancelled"
    const val cmdShowPdfImportOptions = "cmdShowPdfImportOptions"
    const val cmdShowConvertScreen = "cmdShowConvertScreen"
    const val cmdPdfImportProgress = "cmdPdfImportProgress"
    const val cmdPdfImportSuccess = "cmdPdfImportSuccess"
    const val cmdPdfImportFail = "cmdPdfImportFail"
    const val cmdPdfConvertProgress = "cmdPdfConvertProgress"
    const val cmdPdfConvertSuccess = "cmdPdfConvertSuccess"
    const val cmdPdfConvertFail = "cmdPdfConvertFail"
    const val cmdPdfMergeProgress = "cmdPdfMergeProgress"
    const val cmdPdfMergeSuccess = "cmdPdfMergeSuccess"
    const val cmdPdfMergeFail = "cmdPdfMergeFail"
    /**
     * Progress, success and fail ids come as a triplet for each long task. The same triplet
     * pattern repeats for PDF import, convert and merge, file upload and download, print PDF
     * download and video assembly.
     */
    const val cmdExportProgress = "cmdExportProgress"
    const val cmdExportSuccess = "cmdExportSuccess"
    const val cmdExportFail = "cmdExportFail"
    /**
     * Several ids below are named as pairs, such as cmdRequestShapes with cmdProcessShapes,
     * cmdRequestShapeCategories with cmdGotShapeCategories, and cmdRequestOpenedPdf with
     * cmdGotOpenedPdf. Both halves of a pair must keep their values for the two sides to find each
     * other.
     */
    const val cmdRequestSelectedElements = "cmdRequestSelectedElements"
    const val cmdRequestShapes = "cmdRequestShapes"
    const val cmdProcessShapes = "cmdProcessShapes"
    const val cmdRequestShapeCategories = "cmdRequestShapeCategories"
    const val cmdGotShapeCategories = "cmdGotShapeCategories"
    const val cmdRequestOpenedPdf = "cmdRequestOpenedPdf"
    const val cmdGotOpenedPdf = "cmdGotOpenedPdf"
    const val cmdColorValueEdited = "cmdColorValueEdited"
    const val cmdColorSelected = "cmdColorSelected"
    const val cmdFontSelected = "cmdFontSelected"
    const val cmdFontLanguageSelected = "cmdFontLanguageSelected"
    const val cmdScrollToCurrentFont = "cmdScrollToCurrentFont"
    const val cmdElementSelected = "cmdElementSelected"
    const val cmdAiTextRequested = "cmdAiTextRequested"
    const val cmdAiImageRequested = "cmdAiImageRequested"
    const val cmdAiGenerating = "cmdAiGenerating"
    const val cmdAiGenerated = "cmdAiGenerated"
    const val cmdAiLogoManualUpdate = "cmdAiLogoManualUpdate"
    const val cmdAiLogoHidden = "cmdAiLogoHidden"
    const val cmdSaveAiSearchResult = "cmdSaveAiSearchResult"
    const val cmdElementActionSelected = "cmdElementActionSelected"
    const val cmdExecuteElementAction = "cmdExecuteElementAction"
    const val cmdShowElementActions = "cmdShowElementActions"
    const val cmdEditorElementUpdated = "cmdEditorElementUpdated"
    /**
     * Name and value differ here: the value carries an Editor infix (cmdEditorElementsSelected),
     * so trace this id by its value when searching.
     */
    const val cmdElementsSelected = "cmdEditorElementsSelected"
    const val cmdBrandKitElementSelected = "cmdBrandKitElementSelected"
    const val cmdProjectFolderSelected = "cmdProjectFolderSelected"
    const val cmdPageSelected = "cmdPageSelected"
    const val cmdPagesSelected = "cmdPagesSelected"
    const val cmdPagesSelectionCancelled = "cmdPagesSelectionCancelled"
    const val cmdFormatSelected = "cmdFormatSelected"
    const val cmdTransitionSelected = "cmdTransitionSelected"
    const val cmdSearchTypeSelected = "cmdSearchTypeSelected"
    const val cmdMlsResultSelected = "cmdMlsResultSelected"
    const val cmdMediaRequested = "cmdMediaRequested"
    const val cmdMediaCleared = "cmdMediaCleared"
    const val cmdMediaSelected = "cmdMediaSelected"
    const val cmdMediaListSelected = "cmdMediaListSelected"
    const val cmdFileUploaded = "cmdFileUploaded"
    const val cmdFileUploadFail = "cmdFileUploadFail"
    const val cmdFileUploadProgress = "cmdFileUploadProgress"
    const val cmdFileDownloaded = "cmdFileDownloaded"
    const val cmdFileDownloadFail = "cmdFileDownloadFail"
    const val cmdFileDownloadProgress = "cmdFileDownloadProgress"
    const val cmdPrintPdfDownloadProgress = "cmdPrintPdfDownloadProgress"
    const val cmdPrintPdfDownloadFail = "cmdPrintPdfDownloadFail"
    const val cmdPrintPdfDownloaded = "cmdPrintPdfDownloaded"
    const val cmdVideoAssembled = "cmdVideoAssembled"
    const val cmdVideoAssemblyFail = "cmdVideoAssemblyFail"
    const val cmdVideoAssemblyProgress = "cmdVideoAssemblyProgress"
    const val cmdAddCustomFormat = "cmdAddCustomFormat"
    const val cmdEditorPageMoved = "cmdEditorPageMoved"
    const val cmdTextSizeChanged = "cmdTextSizeChanged"
    const val cmdTextSizeScaleChanged = "cmdTextSizeScaleChanged"
    const val cmdOpacityChanged = "cmdOpacityChanged"
    const val cmdNotifyCreditChanged = "cmdNotifyCreditChanged"
    const val cmdNotifySubscriptionsChanged = "cmdNotifySubscriptionsChanged"
    const val cmdNotifyOwnedTemplatesChanged = "cmdNotifyOwnedTemplatesChanged"
    const val cmdNotifyOwnedLicensesChanged = "cmdNotifyOwnedLicensesChanged"
    const val cmdNotifyProfileChanged = "cmdNotifyProfileChanged"
    const val cmdNotifyProjectsChanged = "cmdNotifyProjectsChanged"
    const val cmdNotifyFormatsChanged = "cmdNotifyFormatsChanged"
    const val cmdNotifyCompaniesChanged = "cmdNotifyCompaniesChanged"
    const val cmdNotifySharedLove = "cmdNotifySharedLove"
    const val cmdNotifyProUnlocked = "cmdNotifyProUnlocked"
    const val cmdNotifyPaymentSuccessful = "cmdNotifyPaymentSuccessful"
    const val cmdNotifyPaymentProgress = "cmdNotifyPaymentProgress"
    const val cmdNotifyNativeAdsInitialized = "cmdNotifyNativeAdsInitialized"
    const val cmdNotifyEditorSaveService = "cmdNotifyEditorSaveService"
    const val cmdNotifyEditorSaveServiceActive = "cmdNotifyEditorSaveServiceActive"
    const val cmdRefreshProjects = "cmdRefreshProjects"
    const val cmdToggleNestedScrollingLock = "cmdToggleNestedScrollingLock"
    const val cmdTextChanged = "cmdTextChanged"
    const val cmdLanguageSelected = "cmdLanguageSelected"
    const val cmdCountrySelected = "cmdCountrySelected"
    const val cmdAddressSelected = "cmdAddressSelected"
    const val cmdCategorySelected = "cmdCategorySelected"
    const val cmdBoardSelected = "cmdBoardSelected"
    const val cmdUpdateUndoRedo = "cmdUpdateUndoRedo"
    const val cmdUndo = "cmdUndo"
    const val cmdRedo = "cmdRedo"
    const val cmdRequestColors = "cmdRequestColors"
    const val cmdShowColors = "cmdShowColors"
    const val cmdRequestLayers = "cmdRequestLayers"
    const val cmdShowLayers = "cmdShowLayers"
    const val cmdHideLayers = "cmdHideLayers"
    const val cmdAddLayers = "cmdAddLayers"
    const val cmdReloadLayer = "cmdReloadLayer"
    const val cmdRequestThumbnail = "cmdRequestThumbnail"
    const val cmdShowThumbnail = "cmdShowThumbnail"
    const val cmdRestrictionsLoaded = "cmdRestrictionsLoaded"
    const val cmdRestrictedTemplateLoaded = "cmdRestrictedTemplateLoaded"
    const val cmdSelectElements = "cmdSelectElements"
    const val cmdEditElement = "cmdEditElement"
    const val cmdDeleteElement = "cmdDeleteElement"
    const val cmdDelayedDeleteElement = "cmdDelayedDeleteElement"
    const val cmdDeletedElement = "cmdDeletedElement"
    const val cmdApplyVersion = "cmdApplyVersion"
    const val cmdEditorRunJs = "cmdEditorRunJs"
    const val cmdEditorClearCache = "cmdEditorClearCache"
    const val cmdEditorCloseAndGo = "cmdEditorCloseAndGo"
    const val cmdEditorCheckAlive = "cmdEditorCheckAlive"
    const val cmdDestroyEditor = "cmdDestroyEditor"
    const val cmdCloseMainActivity = "cmdCloseMainActivity"
    const val cmdCloseSignInActivities = "cmdCloseSignInActivities"
    const val cmdBlockPullOutPicker = "cmdBlockPullOutPicker"
    const val cmdExpandPullOutPicker = "cmdExpandPullOutPicker"
    const val cmdPullOutPickerExpandedChanged = "cmdPullOutPickerExpandedChanged"
    const val cmdShowFontPicker = "cmdShowFontPicker"
    const val cmdShowBottomNavigation = "cmdShowBottomNavigation"
    const val cmdHideBottomNavigation = "cmdHideBottomNavigation"
    const val cmdShowFab = "cmdShowFab"
    const val cmdHideFab = "cmdHideFab"
    const val cmdHomeScreenNowVisibleCmd = "cmdHomeScreenNowVisible"
    const val cmdClickedViewerPage = "cmdClickedViewerPage"
    /**
     * Another request/provide pair by name. Each member's value is a separate string, so both must
     * be kept when either is renamed.
     */
    const val cmdRequestEnabledFormatsCount = "cmdRequestEnabledFormatsCount"
    const val cmdProvideEnabledFormatsCount = "cmdProvideEnabledFormatsCount"
    const val cmdCommitFormatConfiguration = "cmdCommitFormatConfiguration"
    const val cmdCommittedFormatConfiguration = "cmdCommittedFormatConfiguration"
    const val cmdUseCreditOnLicenseable = "cmdUseCreditOnLicenseable"
    const val cmdUseCreditOnTemplate = "cmdUseCreditOnTemplate"
    const val cmdUseCreditOnProject = "cmdUseCreditOnProject"
    const val cmdUseCreditOnItem = "cmdUseCreditOnItem"
    const val cmdUseCreditCancelled = "cmdUseCreditCancelled"
    const val cmdShareLoveCancelled = "cmdShareLoveCancelled"
    const val cmdEmailValidated = "cmdEmailValidated"
    const val cmdExport = "cmdExport"
    const val cmdSocialTargetsAddedOrUpdated = "cmdSocialTargetsAddedOrUpdated"
    const val cmdScheduledTimeAdded = "cmdScheduledTimeAdded"
    const val cmdScheduledTimeEdited = "cmdScheduledTimeEdited"
    const val cmdScheduledTimeRemoved = "cmdScheduledTimeRemoved"
    const val cmdSchedulerOnActivityResult = "cmdSchedulerOnActivityResult"
    const val cmdPickerOnActivityResult = "cmdPickerOnActivityResult"
    const val cmdPostScheduled = "cmdPostScheduled"
    const val cmdPostDeleted = "cmdPostDeleted"
    const val cmdOAuth2Authorized = "cmdOAuth2Authorized"
    const val cmdResetPassword = "cmdResetPassword"
    const val cmdContinueWithEmail = "cmdContinueWithEmail"
    const val cmdRegisterPushSubscription = "cmdRegisterPushSubscription"
    const val cmdCancelPushRegistration = "cmdCancelPushRegistration"
    const val cmdExecuteAction = "cmdExecuteAction"
    const val cmdFileSelected = "cmdFileSelected"
    const val cmdFilesSelected = "cmdFilesSelected"
    const val cmdUnitFilterSelected = "cmdUnitFilterSelected"
    const val cmdFabPressed = "cmdFabPressed"
    const val cmdSetNextEnabled = "cmdSetNextEnabled"
    const val cmdSubmit = "cmdSubmit"
    const val cmdFoundLayerMatch = "cmdFoundLayerMatch"
    const val cmdAddColorToBrandKit = "cmdAddColorToBrandKit"
    const val cmdSilentUpdate = "cmdSilentUpdate"
    const val cmdReleaseStalePlayers = "cmdReleaseStalePlayers"
    const val cmdOnLicensedPing = "cmdOnLicensedPing"
    const val cmdOnLicensed = "cmdOnLicensed"
    const val cmdOnLicensedFail = "cmdOnLicensedFail"
    const val cmdProceedUnlicensed = "cmdProceedUnlicensed"
    const val cmdRemoveFromCart = "cmdRemoveFromCart"
    const val cmdSetPullOutPickerHeight = "cmdSetPullOutPickerHeight"
    const val cmdHidePullOutPicker = "cmdHidePullOutPicker"
    const val cmdCheckProof = "cmdCheckProof"
    const val cmdShowAnimation = "cmdShowAnimation"
    const val cmdShowPageOrder = "cmdShowPageOrder"
    const val cmdShowTemplateOptions = "cmdShowTemplateOptions"
    const val cmdStartTemplateAutomationActivity = "cmdStartTemplateAutomationActivity"
    const val cmdShowTemplateAutomationIntro = "cmdShowTemplateAutomationIntro"
    const val cmdAutomationProgress = "cmdAutomationProgress"
    const val cmdAutomationSuccess = "cmdAutomationSuccess"
    const val cmdOpenTemplateEdit = "cmdOpenTemplateEdit"
    const val cmdPublishToYouTube = "cmdPublishToYouTube"
    const val cmdEditorJsBaseUrlChanged = "cmdEditorJsBaseUrlChanged"
    const val cmdToggleAddImageActionVisibility = "cmdToggleAddImageActionVisibility"
    const val cmdOpenFolder = "cmdOpenFolder"
    const val cmdAddFolder = "cmdAddFolder"
    const val cmdSsoLoggedIn = "cmdSsoLoggedIn"
    const val cmdStartBackgroundRemoval = "cmdStartBackgroundRemoval"
    const val cmdInviteTeam = "cmdInviteTeam"
    const val cmdTryAnimation = "cmdTryAnimation"
    const val cmdTryAiWrite = "cmdTryAiWrite"
    const val cmdTryAiImage = "cmdTryAiImage"
    const val cmdTryAiLogo = "cmdTryAiLogo"
    const val cmdTryDigitalCard = "cmdTryDigitalCard"
    const val cmdStartVideoEdit = "cmdStartVideoEdit"
    const val cmdOpenTemplateCollectionGroup = "cmdOpenTemplateCollectionGroup"
    const val cmdOpenCollection = "cmdOpenCollection"
    const val cmdStartPdfEdit = "cmdStartPdfEdit"
    const val cmdSplitPdf = "cmdSplitPdf"
    const val cmdMergePdf = "cmdMergePdf"
    const val cmdMergingPdf = "cmdMergingPdf"
    const val cmdSetImmersiveModeSupported = "cmdSetImmersiveModeSupported"
    const val cmdPositionCheckedChanged = "cmdPositionCheckedChanged"
    const val cmdReactedToOnboardingWelcome = "cmdReactedToOnboardingWelcome"
    const val cmdFinishedBusinessOnboarding = "cmdFinishedBusinessOnboarding"
    const val cmdShowcaseBusiness = "cmdShowcaseBusiness"

    // HTTP status codes
    const val httpOk = 200
    const val httpCreated = 201
    const val httpAccepted = 202
    const val httpNonAuthoritativeInformation = 203
    const val httpNoContent = 204
    const val httpPartialContent = 206
    const val httpMultiStatus = 207
    const val httpAlreadyReported = 208
    const val httpImUsed = 226
    /**
     * From here to 429 the values are standard 4xx client-error codes, followed by the 5xx
     * server-error codes.
     */
    const val httpBadRequest = 400
    const val httpUnauthorized = 401
    const val httpPaymentRequired = 402
    const val httpForbidden = 403
    const val httpNotFound = 404
    const val httpNotAcceptable = 406
    const val httpConflict = 409
    const val httpPreconditionFailed = 412
    const val httpUnsupportedMediaType = 415
    const val httpUnprocessableEntity = 422
    const val httpLocked = 423
    const val httpPreconditionRequired = 428
    const val httpTooManyRequests = 429
    const val httpInternalServerError = 500
    const val httpServiceUnavailable = 503
    /**
     * The values from here down lie outside the core HTTP status set; 999 is not an HTTP status at
     * all. The constant names give their meaning in this code.
     */
    const val httpSslHandshakeFailed = 525
    const val httpInvalidSslCertificate = 526
    const val httpNetworkReadTimeout = 598
    const val httpNetworkConnectTimeout = 599
    const val httpUnexpectedError = 999

    /**
     * Request codes whose names carry only their number, so a name tells nothing about the code's
     * purpose. A request code comes back with its matching result, so the values must stay
     * distinct wherever results share one handler, or a result would reach the wrong branch.
     */
    const val requestCode1000 = 1000
    const val requestCode1120 = 1120
    const val requestCode1121 = 1121
    const val requestCode1122 = 1122
    const val requestCode1123 = 1123
    const val requestCode4122 = 4122
    const val requestCode4124 = 4124
    const val requestCode5001 = 5001
    const val requestCode5002 = 5002
    const val requestCode6001 = 6001
    const val requestCode6002 = 6002
    const val requestCode6003 = 6003
    const val requestCode7001 = 7001
    const val requestCode7002 = 7002
    const val requestCode7003 = 7003
    const val requestCode8001 = 8001
    const val requestCode8002 = 8002
    const val requestCode9000 = 9000
    const val requestCode9001 = 9001
    const val requestCode9002 = 9002
    const val requestCode9003 = 9003
    const val requestCode9004 = 9004
    const val requestCode9005 = 9005
    const val requestCode9006 = 9006
    const val requestCode9007 = 9007
    const val requestCode9100 = 9100
    const val requestCode9101 = 9101
    const val requestCode9102 = 9102
    const val requestCode9103 = 9103
    const val requestCode9104 = 9104
    const val requestCode9105 = 9105
    const val requestCode9106 = 9106
    const val requestCode9107 = 9107
    const val requestCode9200 = 9200
    const val requestCode9201 = 9201

    /**
     * Both are 0: a flags value of 0 sets no bits, and an offset of 0 starts at the beginning.
     */
    const val noFlags = 0
    const val noOffset = 0
    const val maxAttempts = 3
    /**
     * A count of characters, 70,000, not a byte count. Multi-byte text can therefore take more
     * storage than this figure suggests.
     */
    const val maxCharacters = 70000
    const val defaultLimit = 10
    const val maxRecentItems = 200
    /**
     * The positions count from 1, while defaultPage and defaultIndex below count from 0. Mixing
     * the two shifts by one: firstPosition corresponds to index 0.
     */
    const val firstPosition = 1
    const val secondPosition = 2
    const val thirdPosition = 3
    const val defaultPage = 0
    const val defaultIndex = 0
    /**
     * Together with dayMillis this gives a week: 7 × 86,400,000 = 604,800,000 ms.
     */
    const val daysInWeek = 7
    const val imageQuality = 90

    /**
     * Argument keys. A reader must use the same string the writer used, and a single key–value
     * container holds one entry per key, so two constants with the same value would overwrite each
     * other. Every value equals its constant's name, except showAi further down.
     */
    const val argPrintFinalReview = "argPrintFinalReview"
    const val argPrintShippingMethod = "argPrintShippingMethod"
    const val argPrintAddress = "argPrintAddress"
    const val argPrintRepairProject = "argPrintRepairProject"
    const val argCountryCodes = "argCountryCodes"
    const val argAddresses = "argAddresses"
    const val argPreventDeletionOfAddressId = "argPreventDeletionOfAddressId"
    const val argReopenAppOnFinish = "argReopenAppOnFinish"
    const val argCreatedFromTemplate = "argCreatedFromTemplate"
    const val argShowcaseAnimation = "argShowcaseAnimation"
    const val argLastAiWriteResponse = "argLastAiWriteResponse"
    const val argHideImport = "argHideImport"
    const val argSkipEditingOptions = "argSkipEditingOptions"
    const val argFullscreen = "argFullscreen"
    const val argUrlString = "argUrlString"
    const val argPreviewUrl = "argPreviewUrl"
    const val argPreviewBlankSize = "argPreviewBlankSize"
    const val argPreviewRealSize = "argPreviewRealSize"
    const val argTransitionName = "argTransitionName"
    const val argLayoutFormat = "argLayoutFormat"
    const val argOnEditorLoadedJsStringToRun = "argOnEditorLoadedJsStringToRun"
    const val argOnPageChangedJsStringToRun = "argOnPageChangedJsStringToRun"
    const val argKeepPageOrderOpen = "argKeepPageOrderOpen"
    const val argEditing = "argEditing"
    const val argDelegateShapeRequests = "argDelegateShapeRequests"
    const val argAddOwnElements = "argAddOwnElements"
    const val argDisableOnlineOptions = "argDisableOnlineOptions"
    const val argOfferVideoTransitions = "argOfferVideoTransitions"
    const val argProjectId = "argProjectId"
    const val argOfferSeparateGifOption = "argOfferSeparateGifOption"
    const val argUserId = "argUserId"
    const val argYouTube = "argYouTube"
    const val argCampaignId = "argCampaignId"
    const val argUseInEditorAfterUploadToBrandKit = "argUseInEditorAfterUploadToBrandKit"
    const val argTemplateId = "argTemplateId"
    const val argVideoAssemblySkipped = "argVideoAssemblySkipped"
    const val argBrandAssetsOnly = "argBrandAssetsOnly"
    const val argEditorCurrentPage = "argEditorCurrentPage"
    const val argFolders = "argFolders"
    const val argShowUndo = "argShowUndo"
    const val argMlsImages = "argMlsImages"
    const val argShowRedo = "argShowRedo"
    const val argMlsResultId = "argMlsResultId"
    const val argReason = "argReason"
    const val argMlsResultKey = "argMlsResultKey"
    const val argStartSession = "argStartSession"
    const val argUpdatedSettings = "argUpdatedSettings"
    const val argAutoEnter = "argAutoEnter"
    const val argUpdatedUserDetails = "argUpdatedUserDetails"
    const val argStyle = "argStyle"
    const val argProjectIsPdf = "argProjectIsPdf"
    const val argWidth = "argWidth"
    const val argProject = "argProject"
    const val argFromInApp = "argFromInApp"
    const val argPart = "argPart"
    const val argShowBrandKitAndAddToRecent = "argShowBrandKitAndAddToRecent"
    const val argPurchase = "argPurchase"
    const val argShowCustomColorPicker = "argShowCustomColorPicker"
    const val argPurchaseSignature = "argPurchaseSignature"
    const val argLogOutFlow = "argLogOutFlow"
    const val argPurchaseIsSubscription = "argPurchaseIsSubscription"
    const val argExportFlow = "argExportFlow"
    const val argPrintOrder = "argPrintOrder"
    const val argExitFlow = "argExitFlow"
    const val argPrintPages = "argPrintPages"
    const val argSavingErrorFlow = "argSavingErrorFlow"
    const val argPrintBleed = "argPrintBleed"
    const val argPdfFlow = "argPdfFlow"
    const val argPrintSlug = "argPrintSlug"
    const val argCreateFlow = "argCreateFlow"
    const val argPrintMirrorEdges = "argPrintMirrorEdges"
    const val argCreateWorkspaceFlow = "argCreateWorkspaceFlow"
    const val argPrintEditorPreload = "argPrintEditorPreload"
    const val argDigitalCardFlow = "argDigitalCardFlow"
    const val argPrintReview = "argPrintReview"
    const val argConvertToPdfAction = "argConvertToPdfAction"
    const val argPdfConvertAction = "argPdfConvertAction"
    const val argPdfSecurityAction = "argPdfSecurityAction"
    const val argSkipWelcome = "argSkipWelcome"
    const val argSkipWhatsNew = "argSkipWhatsNew"
    const val argReverse = "argReverse"
    const val argNewPassword = "argNewPassword"
    const val argSetPassword = "argSetPassword"
    const val argSecure = "argSecure"
    const val argFlattenAnnotations = "argFlattenAnnotations"
    const val argFlattenRedactions = "argFlattenRedactions"
    const val argFlattenForms = "argFlattenForms"
    const val argRestrictions = "argRestrictions"
    const val argHomeSectionLabel = "argHomeSectionLabel"
    const val argFamilyIsUploaded = "argFamilyIsUploaded"
    const val argFontSize = "argFontSize"
    const val argNestedSetup = "argNestedSetup"
    const val argAddScreenshot = "argAddScreenshot"
    const val argInsidePrintablesCampaign = "argInsidePrintablesCampaign"
    const val argRestrictedTemplate = "argRestrictedTemplate"
    const val argShowSet = "argShowSet"
    const val argTemplate = "argTemplate"
    const val argPageCount = "argPageCount"
    const val argSplitByHardLimit = "argSplitByHardLimit"
    const val argShowAll = "argShowAll"
    const val argShowTitle = "argShowTitle"
    const val argPalette = "argPalette"
    const val argEditorReplaceText = "argEditorReplaceText"
    const val argLicenseable = "argLicenseable"
    const val argLicenseables = "argLicenseables"
    const val argMediaPickingFlow = "argMediaPickingFlow"
    const val argTargetMediaIndices = "argTargetMediaIndices"
    const val argSelectedMedia = "argSelectedMedia"
    const val argElementType = "argElementType"
    const val argSearchType = "argSearchType"
    const val argOptions = "argOptions"
    const val argColors = "argColors"
    const val argDisableNoColorOption = "argDisableNoColorOption"
    const val argDisableBackgroundPicker = "argDisableBackgroundPicker"
    const val argExternalReferenceId = "argExternalReferenceId"
    const val argRequiredCredit = "argRequiredCredit"
    const val argScheduleFlow = "argScheduleFlow"
    const val argSingleSelectionFlow = "argSingleSelectionFlow"
    const val argMultiSelect = "argMultiSelect"
    const val argBrandKitContext = "argBrandKitContext"
    const val argAutomationFlow = "argAutomationFlow"
    /**
     * The name of this constant has no arg prefix, but its string sits among the argument keys and
     * follows the same uniqueness rule.
     */
    const val showAi = "showAi"
    const val argAiImageRequestedFlow = "argAiImageRequestedFlow"
    const val argAddFlow = "argAddFlow"
    const val argPickTemplateFlowType = "argPickTemplateFlowType"
    const val argFormatToOpen = "argFormatToOpen"
    const val argFolderId = "argFolderId"
    const val argIncentive = "argIncentive"
    const val argAction = "argAction"
    const val argTitle = "argTitle"
    const val argSubtitle = "argSubtitle"
    const val argDateTime = "argDateTime"
    const val argMinDateTime = "argMinDateTime"
    const val argMaxDateTime = "argMaxDateTime"
    const val argAddUriToVideoProject = "argAddUriToVideoProject"
    const val argExtension = "argExtension"
    const val argFromImage = "argFromImage"
    const val argFromGif = "argFromGif"
    const val argAsSticker = "argAsSticker"
    const val argCompanyId = "argCompanyId"
    const val argCompanyDomain = "argCompanyDomain"
    const val argRemoveOtherCountryOption = "argRemoveOtherCountryOption"
    const val argExportFormat = "argExportFormat"
    const val argExportPages = "argExportPages"
    const val argShareToPackage = "argShareToPackage"
    const val argShareToComponent = "argShareToComponent"
    const val argQuality = "argQuality"
    const val argBackRemoverFlow = "argBackRemoverFlow"
    const val argWaitForUpload = "argWaitForUpload"
    const val argTemplatesCollection = "argTemplatesCollection"
    const val argAutomatedCollection = "argAutomatedCollection"
    const val argAutomatedTemplate = "argAutomatedTemplate"
    const val argShowHint = "argShowHint"
    const val argEnterprise = "argEnterprise"
    const val argSelectedUserType = "argSelectedUserType"
    const val argSelectedIndustry = "argSelectedIndustry"
    const val argCompanyLogo = "argCompanyLogo"
    const val argCompanyLogoThumb = "argCompanyLogoThumb"
    const val argOnboardingWorkspaceForCustomization = "argOnboardingWorkspaceForCustomization"
    const val argShowQrTopBar = "argShowQrTopBar"
    const val argTriggeredAiLogo = "argTriggeredAiLogo"
    const val argSelectedColor = "argSelectedColor"

    /**
     * Update-check keys. They use a key prefix rather than the prefsKey prefix used by the
     * stored-preference keys further down.
     */
    const val keyForceUpdateVersion = "keyForceUpdateVersion"
    const val keyLastCheckedForUpdate = "keyLastCheckedForUpdate"
    const val keyLastAvailableUpdateAlertTime = "keyLastAvailableUpdateAlertTime"
    const val keyLastRecommendedUpdateAlertTime = "keyLastRecommendedUpdateAlertTime"

    /**
     * Store product identifiers must equal the ids configured in the store exactly. A changed
     * string points at a different product, or at no product at all.
     */
    const val proYearlyDiscountId1 = "pro.yearly.discount.1"

    const val credits11Id = "credits.1.1"
    const val credits21Id = "credits.2.1"
    const val credits31Id = "credits.3.1"

    const val credits3DiscountId1 = "credits.3.discount.1"
    const val credits3FullId1 = "credits.3.full.1"
    /**
     * The reserved Google Play Billing test product id. A purchase of it completes without a real
     * charge.
     */
    const val testPurchasedId = "android.test.purchased"

    const val proYearly1Id = "pro.yearly.1"

    /**
     * These two use underscores, while the full product ids below use dots. As a result, the
     * dotted infixes that follow never match these two.
     */
    const val businessMonthly = "business_monthly"
    const val businessAnnual = "business_annual"
    const val businessMonthlyProductId = "com.dorderio.business.monthly.2"
    const val businessYearlyProductId = "com.dorderio.business.yearly.2"
    const val yearlyDiscountProductId = "com.dorderio.yearly.discount.1"
    const val legacyMonthlyProductId = "com.dorderio.monthly.3"
    const val legacyYearlyProductId = "com.dorderio.yearly.3"
    const val pdfWeeklyProductId = "com.dorderio.pdf.weekly.4"
    const val pdfMonthlyProductId = "com.dorderio.pdf.monthly.6"
    const val pdfYearlyProductId = "com.dorderio.pdf.yearly.3"
    const val pdfYearlyDiscountProductId = "com.dorderio.pdf.yearly.discount.1"
    const val videoYearlyProductId = "com.dorderio.video.yearly.1"
    const val videoYearlyDiscountProductId = "com.dorderio.video.yearly.discount.1"

    /**
     * Dotted fragments for matching inside product ids. The dots on both sides keep a fragment
     * from matching the word inside a longer token. For example, pdfYearlyProductId and
     * videoYearlyDiscountProductId both contain yearlyInfix, while businessAnnual contains none of
     * these fragments.
     */
    const val businessInfix = ".business."
    const val proInfix = ".pro."
    const val weeklyInfix = ".weekly."
    const val monthlyInfix = ".monthly."
    const val yearlyInfix = ".yearly."

    const val digitalCardUser = "digital_card_user"
    const val digitalCard = "digital_card"
    const val google = "google"
    const val saveToWallet = "savetowallet"

    /**
     * Prices are stored as Double. Binary floating point cannot hold 4.95 exactly, so a sum such
     * as 4.95 + 12.95 can show a rounding tail unless it is formatted or rounded. Several names
     * hold the same value; priceFourNinetyFive and priceFourPointNinetyFiveAlt are both 4.95.
     */
    const val priceFourNinetyFive = 4.95
    const val priceSixPointFourFive = 6.45
    const val priceTwelveNinetyFive = 12.95
    const val priceEightyNinetyFive = 89.95
    const val priceFourNinetyNine = 4.99
    const val priceSevenNinetyNine = 7.99
    const val priceFourteenNinetyNine = 14.99
    const val priceNineteenNinetyNine = 19.99
    const val priceTwelvePointNinetyFive = 12.95
    const val priceFourPointNinetyFiveAlt = 4.95
    const val priceSixPointFourFiveAlt = 6.45
    const val priceEightyNinePointNinetyFive = 89.95
    const val eightPointZero = 8.0
    const val priceTwenty = 20.0

    const val priceOneFortyNinePointNinetyFive = 149.99
    const val priceOneFortyNineNinetyNineAlt = 149.99
    const val priceFortyFourPointNinetyFive = 44.95
    const val priceFortyFourNinetyFiveAlt = 44.95
    const val priceFourteenPointNinetyNine = 14.99
    const val priceFivePointZero = 5.0

    /**
     * Usage identifiers, in pairs: general and specific, once for the app and once for PDF.
     */
    const val appGeneralUse = "dorderio_general_use"
    const val appSpecificUse = "dorderio_specific_use"
    const val pdfGeneralUse = "pdf_general_use"
    const val pdfSpecificUse = "pdf_specific_use"

    /**
     * Role strings are compared by exact value, in upper case with the ROLE_ prefix.
     */
    const val roleUser = "ROLE_USER"
    const val roleLibrary = "ROLE_LIBRARY"
    const val roleBusiness = "ROLE_BUSINESS"
    const val roleEnterprise = "ROLE_ENTERPRISE"
    const val roleUltimate = "ROLE_ULTIMATE"
    const val rolePdf = "ROLE_PDF"
    const val roleVideo = "ROLE_VIDEO"
    const val rolePremium = "ROLE_PREMIUM"
    const val rolePro = "ROLE_PRO"
    const val roleAltFoundation = "ROLE_FLUER_FOUNDATION"
    const val roleAltFoundationFriend = "ROLE_FLUER_FOUNDATION_FRIEND"
    /**
     * Templates for building role names. String.format(roleFormat, "PRO") gives ROLE_PRO, equal to
     * rolePro, and String.format(rolePowerUpFormat, "PDF") gives ROLE_POWER_UP_PDF. The argument
     * must already be upper case to match the fixed roles above.
     */
    const val roleFormat = "ROLE_%s"
    const val rolePowerUpFormat = "ROLE_POWER_UP_%s"

    /**
     * Stored-preference keys. The stored data lives under the string value, so changing a value
     * loses whatever was saved under the old one on existing installs, while renaming the constant
     * is harmless. Most values are prefsKey followed by the tail of the constant's name, but not
     * all: prefsWhatsNewVersionShown and prefsPdfNameForUrl are exceptions.
     */
    const val prefsRememberMe = "prefsKeyRememberMe"
    const val prefsWhatsNewVersionShown = "prefsKeyWhatsNewInReleaseVersionShown"
    const val prefsDefaultImageSearchQueries = "prefsKeyDefaultImageSearchQueries"
    const val prefsDefaultElementSearchQueries = "prefsKeyDefaultElementSearchQueries"
    const val prefsMadePurchase = "prefsKeyMadePurchase"
    const val prefsFreePdfImports = "prefsKeyFreePdfImports"
    const val prefsOneOffOrderIds = "prefsKeyOneOffOrderIds"
    const val prefsOrderIds = "prefsKeyOrderIds"
    const val prefsOrderIdsPendingCancellation = "prefsKeyOrderIdsPendingCancellation"
    const val prefsCancelledOrderIds = "prefsKeyCancelledOrderIds"
    const val prefsAccountHoldOrderIds = "prefsKeyAccountHoldOrderIds"
    const val prefsForeignOrderIds = "prefsKeyForeignOrderIds"
    const val prefsPendingOrderIds = "prefsKeyPendingOrderIds"
    const val prefsPendingAccountHoldProduct = "prefsKeyPendingAccountHoldProduct"
    const val prefsCancelledInApp = "prefsKeyCancelledInApp"
    const val prefsDeletedInApp = "prefsKeyDeletedInApp"
    const val prefsSeenRatingDate = "prefsKeySeenRatingDate"
    const val prefsPendingLanguageCode = "prefsKeyPendingLanguageCode"
    const val prefsPendingCountryCode = "prefsKeyPendingCountryCode"
    const val prefsDetails = "prefsKeyDetails"
    const val prefsTransferDetails = "prefsKeyTransferDetails"
    const val prefsFlavors = "prefsKeyFlavors"
    const val prefsSubscriptionExpiration = "prefsKeySubscriptionExpiration"
    const val prefsSubscriptionsExpirationJson = "prefsKeySubscriptionsExpirationJson"
    const val prefsShowCompanyAssets = "prefsKeyShowCompanyAssets"
    const val prefsNew = "prefsKeyNew"
    const val prefsSetupDialogOnStart = "prefsKeySetupDialogOnStart"
    const val prefsCreditReward = "prefsKeyCreditReward"
    const val prefsSeenUpgradeScreen = "prefsKeySeenUpgradeScreen"
    const val prefsTimeLastSeenUpgradeScreen = "prefsKeyTimeLastSeenUpgradeScreen"
    const val prefsSeenCreditPacksScreen = "prefsKeySeenCreditPacksScreen"
    const val prefsOfferDiscount = "prefsKeyOfferDiscount"
    const val prefsOfferingDiscount = "prefsKeyOfferingDiscount"
    const val prefsBlockShowingDiscount = "prefsKeyBlockShowingDiscount"
    const val prefsLimitedOfferRepeat = "prefsKeyLimitedOfferRepeat"
    const val prefsLastSkippedLimitedOffer = "prefsKeyLastSkippedLimitedOffer"
    const val prefsSkippedUpgradeOffer = "prefsKeySkippedUpgradeOffer"
    const val prefsSkippedCreditsOffer = "prefsKeySkippedCreditsOffer"
    const val prefsSeenPdfEditingOptions = "prefsKeySeenPdfEditingOptions"
    const val prefsHasSetUpFormats = "prefsKeyHasSetUpFormats"
    const val prefsSocialTargets = "prefsKeySocialTargets"
    const val prefsConvertStatus = "prefsKeyConvertStatus"
    const val prefsPdfImportStatus = "prefsKeyPdfImportStatus"
    const val prefsPdfUrls = "prefsKeyPdfUrls"
    const val prefsPdfProjects = "prefsKeyPdfProjects"
    const val prefsPdfLastOpenedAndNeverClosed = "prefsKeyPdfLastOpenedAndNeverClosed"
    /**
     * A key ending in an underscore is a prefix: the caller appends a path, URL or id. For
     * example, prefsPdfPasswordForPath plus a file path gives one key per file, so each document
     * keeps its own entry.
     */
    const val prefsPdfConversionForPath = "prefsKeyPdfConversionForPath_"
    const val prefsPdfPasswordForPath = "prefsKeyPdfPasswordForPath_"
    const val prefsPdfFolderIdForPath = "prefsKeyPdfFolderIdForPath_"
    const val prefsPdfFormatForPath = "prefsKeyPdfFormatForPath_"
    const val prefsPdfBleedForPath = "prefsKeyPdfBleedForPath_"
    const val prefsPdfSlugForPath = "prefsKeyPdfSlugForPath_"
    const val prefsPdfPreventAutomaticUnlockForPath = "prefsKeyPdfPreventAutomaticUnlockForPath_"
    const val prefsPdfFlattenedForUrl = "prefsKeyPdfFlattenedForUrl_"
    const val prefsPdfStrippedForUrl = "prefsKeyPdfStrippedForUrl_"
    const val prefsPdfPreventImportForUrl = "prefsKeyPdfPreventImportForUrl_"
    const val prefsPdfSwappedFontsForUrl = "prefsKeyPdfSwappedFontsForUrl_"
    const val prefsPdfRealFontsForUrl = "prefsKeyPdfRealFontsForUrl_"
    const val prefsPdfLinkedFontsForUrl = "prefsKeyPdfLinkedFontsForUrl_"
    const val prefsPdfReadyForSubmissionForUrl = "prefsKeyPdfReadyForSubmissionForUrl_"
    const val prefsPdfNotEmbeddedFontsForUrl = "prefsKeyPdfNotEmbeddedFontsForUrl_"
    const val prefsPdfMissingFontsForUrl = "prefsKeyPdfMissingFontsForUrl_"
    const val prefsPdfPresentFontsForUrl = "prefsKeyPdfPresentFontsForUrl_"
    const val prefsPdfEquivalentFontsForUrl = "prefsKeyPdfEquivalentFontsForUrl_"
    const val prefsPdfUnsafeFontsForUrl = "prefsKeyPdfUnsafeFontsForUrl_"
    const val prefsPdfFontReplaceMapForUrl = "prefsKeyPdfFontReplaceMapForUrl_"
    const val prefsPdfConfirmedFontRightsForUrl = "prefsKeyPdfConfirmedFontRightsForUrl_"
    const val prefsPdfProjectPrefix = "prefsKeyPdfProject_"
    const val prefsLastReuploadForUrl = "prefsKeyLastReuploadForUrl_"
    const val prefsPdfNameForUrl = "prefsKeyNameForUrl_"
    const val prefsPdfFilePathForUrl = "prefsKeyPdfFilePathForUrl_"
    const val prefsPdfUrlForPath = "prefsKeyUrlForPath_"
    const val prefsPdfOriginalPathForPath = "prefsKeyOriginalPathForPath_"
    const val prefsPdfModified = "prefsKeyPdfModified_"
    /**
     * Two-argument keys. %1\$s and %2\$s are positional format slots, and the backslash stops
     * Kotlin from reading $s as a string template. String.format with arguments a and b gives
     * prefsKeyExportedUrlForSourceUrlAndEndpoint_a_b.
     */
    const val prefsExportedUrlForSourceUrlAndEndpoint = "prefsKeyExportedUrlForSourceUrlAndEndpoint_%1\$s_%2\$s"
    const val prefsLastConversionForSourceUrlAndEndpoint = "prefsKeyLastConversionForSourceUrlAndEndpoint_%1\$s_%2\$s"
    const val prefsProjectWasOpened = "prefsKeyProjectWasOpened_"
    const val prefsProjectWasRated = "prefsKeyProjectWasRated_"
    const val prefsRequestedFeature = "prefsKeyRequestedFeature_"
    const val prefsShareAfterDownload = "prefsKeyShareAfterDownload_"
    const val prefsLastTabFor = "prefsKeyLastTabFor_"
    /**
     * The value starts with userPrefsKey instead of prefsKey, the same marking used by the
     * userPrefs constants further down.
     */
    const val userPrefsProjectCreatedWithoutOpening = "userPrefsKeyProjectCreatedWithoutOpening_"
    const val prefsStateTokenFor = "prefsKeyStateTokenFor_"
    const val prefsProjectFoldersCacheFor = "prefsKeyProjectFoldersCacheFor_"
    const val prefsProjectsPaginationDataFor = "prefsKeyProjectsPaginationDataFor"
    const val prefsOAuth2Requester = "prefsKeyOAuth2Requester"
    const val prefsActiveCompany = "prefsKeyActiveCompany"
    const val prefsWattpadParams = "prefsKeyWattpadParams"
    const val prefsPdfViewerScrollMode = "prefsKeyPdfViewerScrollMode"
    const val prefsPdfViewerScrollDirection = "prefsKeyPdfViewerScrollDirection"
    const val prefsPdfViewerLayoutMode = "prefsKeyPdfViewerLayoutMode"
    const val prefsPdfViewerKeepAwake = "prefsKeyPdfViewerKeepAwake"
    const val prefsPdfViewerUseStylus = "prefsKeyPdfViewerUseStylus"
    const val prefsMemberOfWorkspaces = "prefsKeyMemberOfWorkspaces"
    const val prefsSharedWorkspaceId = "prefsKeySharedWorkspaceId"
    const val prefsMemberPermissions = "prefsKeyMemberPermissions"
    const val prefsLastAiImageQuery = "prefsKeyLastAiImageQuery"
    const val prefsLastAiImageSize = "prefsKeyLastAiImageSize"
    const val prefsLastAiImageStyle = "prefsKeyLastAiImageStyle"
    const val prefsVideoProjects = "prefsKeyVideoProjects"
    const val prefsVideoProjectForId = "prefsKeyVideoProjectForId_"
    const val prefsStickerElementsForId = "prefsKeyStickerElementsForId_"
    const val prefsLatestVersionStoredForId = "prefsKeyLatestVersionStoredForId_"
    const val prefsLastSearchFor = "prefsKeyLastSearchFor_"
    const val prefsLastSearchTypeFor = "prefsKeyLastSearchTypeFor_"
    const val prefsLastSearchConfigFor = "prefsKeyLastSearchConfigFor_"
    const val prefsLastSearchRolesFor = "prefsKeyLastSearchRolesFor_"
    const val prefsLastSearchProvidersFor = "prefsKeyLastSearchProvidersFor_"
    const val prefsLastSearchCostsFor = "prefsKeyLastSearchCostsFor_"
    const val prefsLastSearchCollectionsFor = "prefsKeyLastSearchCollectionsFor_"
    const val prefsLastSearchOrientationsFor = "prefsKeyLastSearchOrientationsFor_"
    const val userPrefsKeepEmptyProvidersFor = "userPrefsKeyKeepEmptyProvidersFor_"
    const val prefsShownServerStatusMessageFor = "prefsKeyShownServerStatusMessageFor_"
    const val prefsEditorJsBaseUrl = "prefsKeyEditorJsBaseUrl"
    const val prefsAutomationCache = "prefsKeyAutomationCache"
    const val prefsAutoCreateRequests = "prefsKeyAutoCreateRequests"
    const val prefsAddQrToWallet = "prefsKeyAddQrToWallet"
    /**
     * Unlike its neighbours, this value has no Key infix: the stored string is exactly
     * prefsSentryIds.
     */
    const val prefsSentryIds = "prefsSentryIds"
    const val prefsJwtToken = "prefsKeyJwtToken"
    const val prefsCompaniesJsonString = "prefsKeyCompaniesJsonString"
    /**
     * These three are lower snake_case identifiers sitting among the preference keys. They do not
     * follow the prefsKey pattern.
     */
    const val notLoggedIn = "not_logged_in"
    const val firstRun = "first_run"
    const val firstAuth = "first_auth"
    const val prefsSessionId = "prefsKeySessionId"
    const val prefsSessionStart = "prefsKeySessionStart"
    const val prefsSessionEnd = "prefsKeySessionEnd"
    const val prefsInstagramSignedIn = "prefsKeyInstagramSignedIn"
    const val prefsGoogleFonts = "prefsKeyGoogleFonts"
    /**
     * Read by apiBaseUrl, partnerSiteUrl, premiumBaseUrl and siteUrl when
     * isEnvironmentOverrideEnabled is set. It holds a base URL, which each of those getters uses
     * or rewrites in its own way.
     */
    const val prefsEnvironmentOverride = "prefsKeyEnvironmentOverride"
    const val prefsLastShownEditorTipIndex = "prefsKeyLastShownEditorTipIndex"
    const val prefsLibraryUnlocked = "prefsKeyLibraryUnlocked"
    const val prefsRoles = "prefsKeyRoles"
    const val prefsProPlus = "prefsKeyProPlus"
    const val prefsIsPremium295 = "prefsKeyIsPremium295"
    const val prefsPdfUnlocked = "prefsKeyPdfUnlocked"
    const val prefsVideoUnlocked = "prefsKeyVideoUnlocked"
    const val prefsProUnlocked = "prefsKeyProUnlocked"
    const val prefsProUnlockedForApp = "prefsKeyProUnlockedForApp_"
    const val prefsPoweredUp = "prefsKeyPoweredUp"
    const val prefsCreditPlan = "prefsKeyCreditPlan"
    const val prefsDetachedSubscriptions = "prefsKeyDetachedSubscriptions"
    const val prefsUploadInOriginal = "prefsKeyUploadInOriginal"
    const val prefsFontLanguage = "prefsKeyFontLanguage"
    const val prefsConfig = "prefsKeyConfig"
    const val prefsEmailBlacklist = "prefsKeyEmailBlacklist"
    const val prefsLastConfigUpdate = "prefsKeyLastConfigUpdate"
    const val prefsAdsList = "prefsKeyAdsList"
    const val prefsLastAdsListUpdate = "prefsKeyLastAdsListUpdate"
    const val prefsCreationConfig = "prefsKeyCreationConfig"
    const val prefsLastCreationConfigUpdate = "prefsKeyLastCreationConfigUpdate"
    const val prefsLastCloudFrontConnectivityReport = "prefsKeyLastCloudFrontConnectivityReport"
    const val prefsInvalidOrderIds = "prefsKeyInvalidOrderIds"
    const val prefsPurchasedProducts = "prefsKeyPurchasedProducts"
    const val prefsAvailableActions = "prefsKeyAvailableActions"
    const val prefsCredit = "prefsKeyCredit"
    const val prefsPushRegistered = "prefsKeyPushRegistered"
    const val prefsFirebaseToken = "prefsKeyFirebaseToken"
    const val prefsShutterstockEnabled = "prefsKeyShutterstockEnabled"
    const val prefsShutterstockLicenseUrl = "prefsKeyShutterstockLicenseUrl"
    const val prefsShutterstockLicenseLastUpdated = "prefsKeyShutterstockLicenseLastUpdated"
    const val prefsEnableCredits = "prefsKeyEnableCredits"
    const val prefsSchedulingEnabledTo = "prefsKeySchedulingEnabledTo_"
    const val prefsSignInScopeFor = "prefsKeySignInScopeFor_"
    const val prefsThumbStateFor = "prefsKeyThumbStateFor_"
    const val prefsOrderLastCancelledFor = "prefsKeyOrderLastCancelledFor_"
    const val prefsPurchaseValidationDeferredFor = "prefsKeyPurchaseValidationDeferredFor_"
    const val prefsProjectsAdsEnabled = "prefsKeyProjectsAdsEnabled"
    const val prefsProjectsAdRowInterval = "prefsKeyProjectsAdRowInterval"
    const val prefsTemplatesAdsEnabled = "prefsKeyTemplatesAdsEnabled"
    const val prefsTemplatesAdRowInterval = "prefsKeyTemplatesAdRowInterval"
    const val prefsShowedUpgradeToGuest = "prefsKeyShowedUpgradeToGuest"
    const val prefsSkipSetup = "prefsKeySkipSetup"
    const val prefsPrintSizes = "prefsKeyPrintSizes"
    const val prefsSsoWorkspace = "prefsKeySsoWorkspace"
    const val prefsSsoCookie = "prefsKeySsoCookie"
    const val prefsFormatsCacheFor = "prefsKeyFormatsCacheFor_"
    const val prefsLastFormatsUpdateFor = "prefsKeyLastFormatsUpdateFor_"
    const val prefsVersionedEndpointsCacheFor = "prefsKeyVersionedEndpointsCacheFor_"
    const val prefsAutoRetryAttemptFor = "prefsKeyAutoRetryAttemptFor_"
    const val prefsLastShortcutUpdateFor = "prefsKeyLastShortcutUpdateFor_"
    const val prefsLastSvgWidthFor = "prefsKeyLastSvgWidthFor_"
    const val prefsAddedShortcutFor = "prefsKeyAddedShortcutFor_"
    const val prefsProductFor = "prefsKeyProductFor_"
    const val prefsCompanyByIdFor = "prefsKeyCompanyByIdFor_"
    const val prefsCompanyIdFor = "prefsKeyCompanyIdFor_"
    const val prefsAutoCreateIntroShown = "prefsKeyAutoCreateIntroShown"
    const val prefsPreSignInLanguageCode = "prefsKeyPreSignInLanguageCode"
    const val prefsPreSignInCountryCode = "prefsKeyPreSignInCountryCode"
    const val prefsFacebookLiked = "prefsKeyFacebookLiked"
    const val prefsFacebookShared = "prefsKeyFacebookShared"
    const val prefsInstagramLiked = "prefsKeyInstagramLiked"
    const val prefsInstagramShared = "prefsKeyInstagramShared"
    const val prefsTwitterFollowing = "prefsKeyTwitterFollowing"
    const val prefsTwitterShared = "prefsKeyTwitterShared"
    const val prefsMiscInvited = "prefsKeyMiscInvited"
    const val prefsStickersAndIcons = "prefsKeyStickersAndIcons"
    const val prefsSupportedLanguages = "prefsKeySupportedLanguages"
    const val prefsExternalPingUrl = "prefsKeyExternalPingUrl"
    const val prefsInternalPingUrl = "prefsKeyInternalPingUrl"
    const val prefsS3PingResolver = "prefsKeyS3PingResolver"
    /**
     * Read by s3PdfTtl below, which falls back to one day when no value is stored under this key.
     */
    const val prefsS3PdfTtl = "prefsKeyS3PdfTtl"
    const val prefsFirstParser503SinceLastSuccess = "prefsKeyFirstParser503SinceLastSuccess"
    const val prefsLastExternalTimeout = "prefsKeyLastExternalTimeout"
    const val prefsLastInternalTimeout = "prefsKeyLastInternalTimeout"
    /**
     * The stored value differs from what the constant's name suggests, so search by the value when
     * looking for this saved data.
     */
    const val prefsLastPartnerTimeout = "prefsKeyLastWeBrandTimeout"
    const val prefsLastCloudFrontTimeout = "prefsKeyLastCloudFrontTimeout"
    const val prefsLastS3Timeout = "prefsKeyLastS3Timeout"
    const val prefsWalletAvailable = "prefsKeyWalletAvailable"
    const val prefsInstagramUser = "prefsKeyInstagramUser"
    /**
     * User-level keys carry the userPrefsKey prefix. Like every stored key, their values must not
     * change if existing data is to remain reachable.
     */
    const val userPrefsCustomFormats = "userPrefsKeyCustomFormats"
    const val userPrefsFormatOrder = "userPrefsKeyFormatOrder"
    const val userPrefsFormatEnabled = "userPrefsKeyFormatEnabled"
    const val userPrefsFormatSectionEnabled = "userPrefsKeyFormatSectionEnabled"
    const val userPrefsRecentColors = "userPrefsKeyRecentColors"
    const val prefsHasCreatedABook = "prefsKeyHasCreatedABook"
    const val prefsProjectsCreated = "prefsKeyProjectsCreated"
    const val prefsIsBrandKitSetup = "prefsKeyIsBrandKitSetup"
    const val prefsAcceptedPdfTerms = "prefsKeyAcceptedPdfTerms"
    const val prefsHasAllFuturePdfFontsRights = "prefsKeyHasAllFuturePdfFontsRights"
    const val prefsTimesSeenElementAnimationTooltip = "prefsKeyTimesSeenElementAnimationTooltip"
    const val prefsEditsAfterFirst = "prefsKeyEditsAfterFirst"
    const val prefsAnyEditsAfterFirst = "prefsKeyAnyEditsAfterFirst"
    const val prefsLastEditedProjectName = "prefsKeyLastEditedProjectName"
    const val prefsLastEditedDesignProject = "prefsKeyLastEditedDesignProject"
    const val prefsLastEditedPdfProject = "prefsKeyLastEditedPdfProject"
    const val prefsLastEditedVideoProject = "prefsKeyLastEditedVideoProject"
    const val prefsLastEditedProject = "prefsKeyLastEditedProject"
    const val prefsTimeAcceptedShutterstockLicense = "prefsKeyTimeAcceptedShutterstockLicense"
    const val prefsDoNotShowImageLicenseDisclaimer = "prefsKeyDoNotShowImageLicenseDisclaimer"
    const val prefsDoNotShowPaidImageLicenseDisclaimer = "prefsKeyDoNotShowPaidImageLicenseDisclaimer"
    const val prefsDoNotShowRating = "prefsKeyDoNotShowRating"
    const val prefsDoNotShowExportHelp = "prefsKeyDoNotShowExportHelp"
    const val prefsDoNotShowVideoEditingCapability = "prefsKeyDoNotShowVideoEditingCapability"
    const val prefsDoNotShowImageLicenseAdded = "prefsKeyDoNotShowImageLicenseAdded"
    const val prefsDoNotShowElementLicenseAdded = "prefsKeyDoNotShowElementLicenseAdded"
    const val prefsDoNotShowWideLogoInfo = "prefsKeyDoNotShowWideLogoInfo"
    const val prefsPspdfKitKey = "prefsKeyPspdfKitKey"

    /**
     * Plain string identifiers, with no prefix and equal to their names. The fallback entries pair
     * with the free-trial entries of the same billing period.
     */
    const val smallCreditPackAmount = "smallCreditPackAmount"
    const val mediumCreditPackAmount = "mediumCreditPackAmount"
    const val largeCreditPackAmount = "largeCreditPackAmount"
    const val weeklyFreeTrial = "weeklyFreeTrial"
    const val monthlyFreeTrial = "monthlyFreeTrial"
    const val annualFreeTrial = "annualFreeTrial"
    const val weeklyFreeTrialFallback = "weeklyFreeTrialFallback"
    const val monthlyFreeTrialFallback = "monthlyFreeTrialFallback"
    const val annualFreeTrialFallback = "annualFreeTrialFallback"
    const val limitedRetentionOffer = "limitedRetentionOffer"
    const val limitedOfferRepeatIntervals = "limitedOfferRepeatIntervals"
    const val replaceMonthlyWithWeeklySubscription = "replaceMonthlyWithWeeklySubscription"
    const val replaceInitialAnnualWithMonthlySubscription = "replaceInitialAnnualWithMonthlySubscription"
    const val replaceInitialAnnualWithWeeklySubscription = "replaceInitialAnnualWithWeeklySubscription"
    const val preselectAlternativeBillingPeriod = "preselectAlternativeBillingPeriod"
    const val none = "none"
    const val upgrade = "upgrade"
    const val upgradeScrollable = "upgradeScrollable"
    const val credits = "credits"

    /**
     * Six 30-day months, 180 days in all: 6 × 30 × 24 × 60 × 60 × 1000 = 15,552,000,000 ms. The
     * leading 6L makes the whole product a Long; in Int it would overflow past 2,147,483,647.
     * Unlike thirtyDaysMillis this can be const, because it is plain literal arithmetic.
     */
    const val sixMonthsMillis = 6L * 30 * 24 * 60 * 60 * 1000
    /**
     * Field names. emailKey and emailField share the value email, and languageCodeKey and
     * languageCode both hold language_code, so either name reads the same field.
     */
    const val emailKey = "email"
    const val emailField = "email"
    const val passwordKey = "password"
    const val website = "website"
    const val twitter = "twitter"
    const val instagram = "instagram"
    const val facebook = "facebook"
    const val linkedin = "linkedin"
    /**
     * The constant is named youtube, but the field it names is company_youtube.
     */
    const val youtube = "company_youtube"
    const val image = "image"
    const val color = "color"
    const val slogan = "slogan_short"
    const val sloganMedium = "slogan_medium"
    const val sloganLong = "slogan_long"
    const val occupation = "occupation"
    const val bio = "bio"
    const val firstName = "first_name"
    const val middleName = "middle_name"
    const val lastName = "last_name"
    const val fullName = "full_name"
    const val mobile = "mobile"
    const val phone = "phone"
    const val name = "dorderio"
    const val twoPointZeroName = "fluer"
    const val pdfName = "PDF"
    /**
     * The provider names are upper case, unlike the lower snake_case field names around them.
     */
    const val facebookProvider = "FACEBOOK"
    const val internalProvider = "INKIVE"
    const val autoCreate = "auto_create"
    const val street = "street"
    const val address1 = "address_line_1"
    const val address2 = "address_line_2"
    const val postcode = "postcode"
    const val city = "city"
    const val country = "country"
    const val countryCode = "country_code"
    const val languageCodeKey = "language_code"
    const val status = "status"
    const val cautious = "cautious"
    const val fontCautious = "font_cautious"
    const val paymentCautious = "payment_cautious"
    const val s3Key = "s3_key"
    const val role = "role"
    const val companyStatus = "company_status"
    const val companyPhoneNumber = "company_phone_number"
    const val companyName = "company_name"
    const val companyWebsite = "company_website"
    const val companyEmail = "company_email"
    const val companyIndustry = "company_industry"
    const val companySize = "company_size"
    /**
     * The values use the spelling colour even where the constant name says Color, as in
     * logoPrimaryColor. A lookup written with color would not match.
     */
    const val colourPrimary = "colour_primary"
    const val colourSecondary = "colour_secondary"
    const val colourTertiary = "colour_tertiary"
    const val colourQuaternary = "colour_quaternary"
    const val colourBlack = "colour_black"
    const val colourWhite = "colour_white"
    const val logoPrimaryColor = "logo_primary_colour"
    const val logoSecondaryColor = "logo_secondary_colour"
    const val logoBlackColor = "logo_black_colour"
    const val logoWhiteColor = "logo_white_colour"
    const val logoIconPrimaryColor = "logo_icon_primary_colour"
    const val logoIconSecondaryColor = "logo_icon_secondary_colour"
    const val logoIconBlackColor = "logo_icon_black_colour"
    const val logoIconWhiteColor = "logo_icon_white_colour"
    const val fontPrimary = "font_primary"
    const val fontSecondary = "font_secondary"
    const val fontTertiary = "font_tertiary"
    const val fontQuaternary = "font_quaternary"
    const val state = "state"
    const val countryId = "country_id"
    const val localeKey = "locale"
    const val userToken = "user_token"
    const val userEmail = "user_email"
    const val userId = "user_id"
    const val userHash = "user_hash"
    /**
     * These values use a userProfileKey prefix and camel case, unlike the snake_case profile
     * fields around them. googleToken, facebookToken and hashedPassword further down follow the
     * same pattern.
     */
    const val userIdInCompany = "userProfileKeyUserIdInCompany"
    const val username = "username"
    const val profilePicture = "profile_picture"
    const val authId = "auth_id"
    const val emailToken = "email_token"
    const val languageCode = "language_code"
    const val validated = "validated"
    const val seenPages = "seen_pages"
    const val isOnTrial = "is_on_trial"
    const val paperMeasureUnit = "paper_measure_unit"
    const val memberId = "member_id"
    const val isAdmin = "is_admin"
    const val memberPermissions = "member_permissions"
    const val googleToken = "userProfileKeyGoogleToken"
    const val facebookToken = "userProfileKeyFacebookToken"
    const val hashedPassword = "userProfileKeyHashedPassword"
    const val offlineMode = "offline_mode"
    const val userDetailsCompanyIdentityImages = "userDetailsCompanyIdentityImages"
    /**
     * Element and feature identifiers in lower snake_case. The numbered image and background ids
     * differ only in their trailing digit.
     */
    const val image1Id = "image_general_1"
    const val image2Id = "image_general_2"
    const val image3Id = "image_general_3"
    const val image4Id = "image_general_4"
    const val image5Id = "image_general_5"
    const val image6Id = "image_general_6"
    const val imageBackground1Id = "image_background_1"
    const val imageBackground2Id = "image_background_2"
    const val imageBackground3Id = "image_background_3"
    const val imageBackground4Id = "image_background_4"
    const val iconId = "icon_add"
    const val imageAddId = "image_add"
    const val qrCodeAddId = "qrcode_add"
    const val imageContentId = "image_content"
    const val imageCropId = "image_crop"
    const val imageFilterId = "image_filter"
    const val logoId = "logo_add"
    const val videoId = "video_add"
    const val textId = "text_add"
    const val staticKey = "static"
    const val sticky = "sticky"
    const val iconStrokeId = "icon_stroke"
    const val iconColorId = "icon_colour"
    const val iconReplaceId = "icon_replace"
    const val logoStrokeId = "logo_stroke"
    const val logoColorId = "logo_colour"
    const val logoReplaceId = "logo_replace"
    const val videoFlagsId = "video_flags"
    const val videoReplaceId = "video_replace"
    const val vectorAddId = "vector_add"
    const val vectorStrokeId = "vector_stroke"
    const val vectorColorId = "vector_colour"
    /**
     * Feature identifiers for file, page and animation actions. Each value begins with function_.
     */
    const val functionDownloadFileId = "function_download_file"
    const val functionDrawId = "function_draw"
    const val functionPrintFileId = "function_print_file"
    const val functionRequestDownloadFileId = "function_request_download_file"
    const val functionRequestPrintFileId = "function_request_print_file"
    const val functionRequestShareFileId = "function_request_share_file"
    const val functionShareFileId = "function_share_file"
    const val functionAddPageId = "function_add_page"
    const val functionChangePageOrderId = "function_change_page_order"
    const val functionAnimationFileId = "function_animation_file"
    const val functionArtworkResizingId = "function_artwork_resizing"
    const val functionEditAnimationFileId = "function_edit_animation_file"
    const val textAlignmentId = "text_alignment"
    const val textDecorationId = "text_decoration"
    const val textFontFamilyId = "text_font_family"
    const val textFontSizeId = "text_font_size"
    const val textColorId = "text_colour"
    const val textChangeContentId = "text_change_content"
    const val textSpacingId = "text_spacing"
    const val opacityId = "opacity"
    const val functionUseWebImages = "function_use_web_images"
    const val functionUseOwnImages = "function_use_own_images"
    const val functionUseWebVector = "function_use_web_vector"
    const val functionUseWebBackground = "function_use_web_background"
    const val functionUseOwnBackground = "function_use_own_background"
    const val functionUseWebLogo = "function_use_web_logo"
    const val functionUseOwnLogo = "function_use_own_logo"
    const val functionUseAssetBackground = "function_use_asset_background"
    const val functionUseAssetImages = "function_use_asset_images"
    const val functionUseAssetVector = "function_use_asset_vector"
    const val functionUseAssetFont = "function_use_asset_font"
    const val functionUseAssetColors = "function_use_asset_colors"
    const val functionUseAssetLogo = "function_use_asset_logo"
    /**
     * These names say Main, but the values use a different middle word. Match them by value, not
     * by name.
     */
    const val functionUseMainVector = "function_use_dorderio_vector"
    const val functionUseMainImages = "function_use_dorderio_images"
    const val functionUseMainBackground = "function_use_dorderio_background"
    const val functionUseMainFont = "function_use_dorderio_font"
    const val functionUseMainLogo = "function_use_dorderio_logo"
    const val functionUseOwnColors = "function_use_own_colors"
    /**
     * Module identifiers in upper snake_case, ending in _ID.
     */
    const val imageModuleId = "IMAGE_MODULE_ID"
    const val linkModuleTelId = "LINK_MODULE_TEL_ID"
    const val linkModuleEmailId = "LINK_MODULE_EMAIL_ID"
    const val linkModuleUriId = "LINK_MODULE_URI_ID"
    const val textModuleId = "TEXT_MODULE_ID"

    // Element change keys, formatted with an element id
    const val deletionFormat = "%s_deletion"
    /**
     * Each of these takes one element id as its argument. String.format(duplicationFormat, "42")
     * gives 42_duplication. Because the id comes first, all change keys for one element share that
     * element's prefix.
     */
    const val duplicationFormat = "%s_duplication"
    const val opacityFormat = "%s_opacity"
    const val positionFormat = "%s_position"
    const val rotationFormat = "%s_rotation"
    const val sizeFormat = "%s_size"
    const val zIndexFormat = "%s_z_index"
    /**
     * Lower snake_case strings in the pattern area_action.
     */
    const val assetsView = "assets_view"
    const val assetsManage = "assets_manage"
    const val campaignsManage = "campaigns_manage"

    /**
     * Event names whose values equal their constant names.
     */
    const val eventTappedPaymentButton = "eventTappedPaymentButton"
    const val eventOnActivityResumed = "eventOnActivityResumed"
    const val eventSignIn = "eventSignIn"
    const val eventRegister = "eventRegister"
    const val eventShare = "eventShare"
    const val eventDownload = "eventDownload"
    const val eventCancelSubscription = "eventCancelSubscription"

    // Image size path segments
    const val size344Path = "/344/"
    /**
     * Each segment has a slash at both ends. Swapping one segment for another inside a URL
     * therefore keeps the path separators intact. originalPath and originalImagePath hold the same
     * string.
     */
    const val size877Path = "/877/"
    const val size1754Path = "/1754/"
    const val originalPath = "/original/"
    const val largeWebPath = "/largeweb/"
    const val webPath = "/web/"
    const val tabPath = "/tab/"
    const val mobilePath = "/mobile/"
    const val thumbPath = "/thumb/"
    const val bigThumbPath = "/bigthumb/"
    const val smallThumbPath = "/smallthumb/"
    const val smallWebPath = "/smallweb/"
    const val smallTabPath = "/smalltab/"
    const val smallMobilePath = "/smallmobile/"
    const val square344Path = "/344x344/"
    const val originalImagePath = "/original/"
    const val square42Path = "/42x42/"
    /**
     * These two have only a trailing slash, so they are relative and go straight after a base that
     * ends in one.
     */
    const val checkoutPath = "checkout/"
    const val profilePath = "profile/"

    /**
     * REST paths relative to a base URL. They have no leading slash, and the API and premium bases
     * end with one, so base plus path gives a single separator. %s, %1\$s and %d are String.format
     * slots for ids.
     */
    const val pathUsersMe = "business/users/me"
    const val pathLogin = "business/users/login"
    const val pathSsoLogin = "login/sso"
    /**
     * This path already carries a query string. Any further parameter must be appended with &
     * rather than ?.
     */
    const val pathLoginReactivate = "business/users/login?reactivate_account=true"
    const val pathUsers = "business/users"
    const val pathEvent = "business/event"
    const val pathFundingOnboardingActions = "affiliation/fundingsource/onboardingactions"
    const val pathFunding = "affiliation/funding"
    const val pathExpense = "affiliation/expense"
    /**
     * The query holds two flags without values, pdf and empty. Extra parameters need &.
     */
    const val pathCompanyEmptyPdfDesigns = "api/brand/companies/%s/designs?pdf&empty"
    const val pathDelete = "inkive/delete/"
    const val pathUnsetInkedSelf = "friends/unsetinkedself"
    const val pathUpload = "upload"
    const val pathUploadSuccess = "upload/success"
    const val pathUploadSuccessAsync = "upload/successasync"
    const val pathImageResize = "business/image/resize"
    const val pathPdfSendValidationEmail = "managepdf/sendvalidationemail"
    const val pathGenerateJpegOnTheFly = "design/generatejpegonthefly/"
    const val pathPageThumbnail = "business/pages/%s/thumbnail"
    const val pathFollowingLoadMore = "following/loadmore/"
    const val pathAppNotification = "app/notification/"
    const val pathCheckNotifications = "inkive/checknotifications"
    const val pathNotificationViewed = "inkive/notifedviewed"
    const val pathFriendsAdd = "friends/add"
    const val pathFriendsRemove = "friends/remove/"
    const val pathExploreLoadMoreModified = "explore/loadmore/modified/"
    const val pathFriendsAuthorise = "friends/authorisea"
    const val pathApprove = "inkive/approveinkive"
    const val pathLoadPhotos = "load/photos/inkive"
    const val pathResetPasswordLegacy = "resetpassword"
    const val pathGenerateLink = "generatelink"
    const val pathSchedulePost = "schedulepost/"
    const val pathEditScheduledPost = "schedulepost/editpost"
    const val pathDeleteScheduledPost = "schedulepost/deletepost"
    const val pathGetScheduledPosts = "schedulepost/getposts"
    const val pathFetchSocialData = "schedulepost/fetchsocialdata/"
    const val pathPostNow = "postscheduled/postnow"
    const val pathInstagramAuth = "load/api/auth/instagram"
    const val pathFillSkeleton = "placeholder/fillskeleton/microapps"
    const val pathBackgroundRemoval = "brand/companies/%s/background-removal"
    const val pathSearch = "api/search"
    const val pathMarketplaceProviders = "business/marketplace/providers"
    const val pathMarketplaceSearchImage = "business/marketplace/search/Image"
    const val pathMarketplaceSearchIllustration = "business/marketplace/search/Illustration"
    const val pathMarketplaceSearchVector = "business/marketplace/search/Vector"
    const val pathCompanySearch = "brand/companies/%s/search"
    const val pathSearchBackgrounds = "api/search/backgrounds"
    const val pathSearchStickers = "api/search/stickers"
    const val pathSearchSticker = "api/search/sticker"
    const val pathBackgroundCategories = "api/search/category?type=background"
    const val pathStickerCategories = "api/search/category?type=sticker"
    const val pathDownloadFromEditor = "submitorder/downloadfromeditor"
    const val pathAnimations = "animations/animations"
    const val pathGridFetch = "grid/fetch"
    const val pathBatch = "business/batch"
    const val pathStripeProcess = "payment/gateway/stripe/process"
    const val pathStripeSetupIntent = "payment/gateway/stripe/%s/setup-intent"
    const val pathGoogleWalletProcess = "payment/gateway/google-wallet/process"
    const val stripeCustomerInfoPath = "payment/gateway/stripe/%s/customer/info"
    const val pathStripePrintCoupons = "payment/gateway/stripe/print/coupons/%s?only_coupons=true"
    const val pathPriceProducts = "payment/prices/products"
    const val pathPricePlans = "payment/prices/plans/%s"
    const val pathPaymentProfile = "payment/profiles/me"
    const val pathCompanies = "brand/companies"
    /**
     * %d needs an integral argument; a String there makes String.format throw
     * IllegalFormatConversionException. Arguments "7" and 3 give api/brand/companies/7/version?3.
     */
    const val pathCompanyVersion = "api/brand/companies/%s/version?%d"
    /**
     * %2\$ss puts a literal s after the second argument, making it plural. Arguments 7 and image
     * give brand/companies/7/library/images, and pathCompanyAssets works the same way.
     */
    const val pathCompanyLibrary = "brand/companies/%1\$s/library/%2\$ss"
    const val pathCompanyAssets = "brand/companies/%1\$s/assets/%2\$ss"
    const val pathCompanyDesigns = "brand/companies/%s/designs"
    const val pathCompanyDesign = "brand/companies/%1\$s/designs/%2\$s"
    /**
     * The design id uses %2\$d, so it must be an integer type. The membership id in
     * pathDesignPermission below has the same rule.
     */
    const val pathDesignPermissions = "brand/companies/%1\$s/designs/%2\$d/permissions"
    const val pathDesignPermission = "brand/companies/%1\$s/designs/%2\$d/permissions/%3\$d"
    const val pathDesign = "brand/designs/%s"
    const val pathDesignFolderResources = "brand/companies/%1\$s/designs-folders/%2\$s/resources"
    const val pathDesignFolderChildren = "brand/companies/%1\$s/designs-folders/%2\$s/children"
    const val pathDesignFolder = "brand/companies/%1\$s/designs-folders/%2\$s"
    const val pathDesignFolders = "brand/companies/%s/designs-folders"
    /**
     * Each of these ends in a consume query flag, so extra parameters must follow with &.
     */
    const val pathCampaigns = "brand/companies/%s/campaigns?consume"
    const val pathCampaignFormats = "brand/companies/%1\$s/campaigns/%2\$s/formats?consume"
    const val pathFormats = "brand/companies/%s/formats?consume"
    const val pathFormat = "brand/companies/%1\$s/formats/%2\$s"
    const val pathTemplates = "brand/companies/%s/templates?consume"
    const val pathFormatTemplates = "brand/companies/%1\$s/formats/%2\$s/templates"
    const val pathTemplate = "brand/companies/%1\$s/templates/%2\$s"
    const val pathCampaign = "brand/companies/%1\$s/campaigns/%2\$s"
    const val pathCampaignTemplates = "brand/companies/%1\$s/campaigns/%2\$s/templates"
    const val pathTemplateElementPermissions = "brand/companies/%1\$s/templates/%2\$s/elementpermissions"
    const val pathTemplatePermissionsMe = "brand/companies/%1\$s/templates/%2\$s/templatepermissions/me"
    const val pathCompanyPaymentProfiles = "brand/companies/%s/paymentprofiles"
    const val pathCompanyMemberships = "brand/companies/%s/memberships"
    const val pathCompanyMembership = "brand/companies/%1\$s/memberships/%2\$s"
    const val pathPlaceholdersMe = "brand/companies/%s/placeholders/me"
    const val pathTemplateAutomation = "brand/companies/%1\$s/content-automations/template"
    const val pathCollectionAutomation = "brand/companies/%1\$s/content-automations/collection"
    const val pathContentAutomations = "brand/companies/%1\$s/content-automations"
    const val pathCompanyCustomisation = "brand/companies/%1\$s?customisation=true"
    const val pathCompanyIndexed = "brand/companies/%1\$s"
    const val pathRequestPayment = "brand/companies/%s/request-payment"
    const val pathCompany = "brand/companies/%s"
    const val pathCompanyAi = "brand/companies/%s/ai"
    const val pathProjectPages = "business/projects/%s/pages"
    const val pathProjectPage = "business/projects/%1\$s/pages/%2\$s"
    const val pathProject = "business/projects/%s"
    const val pathPageVersions = "business/projects/%1\$s/pages/%2\$s/versions"
    const val pathWebFonts = "webfonts/v1/webfonts"
    const val pathCheckFonts = "checkfonts"
    const val pathAddServerFonts = "addserverfonts"
    const val pathReceive = "receive"
    const val pathPrintOrder = "business/print-order"
    const val pathAddress = "business/address"
    const val pathLookup = "api/lookup"
    const val pathSendEmailValidationCode = "api/email/send-validation-code"
    const val pathValidateEmail = "api/email/validate"
    const val pathSignUp = "api/signup"
    const val pathApiLogin = "api/login"
    const val pathSendPasswordResetToken = "api/password/send-reset-token"
    const val pathResetPassword = "api/password/reset"
    const val pathChangePassword = "business/user/change-password"
    const val pathChangeEmail = "business/user/change-email"
    const val pathEmailConfiguration = "business/email-configuration"
    const val pathRefreshToken = "business/user/refresh-token"
    const val pathDeactivate = "business/user/deactivate"
    const val pathSubscription = "payment/subscription"
    const val pathAiTokenCheck = "ai/token/check"
    const val pathAiText = "api/ai-generator/companies/%s/text"
    const val pathTeamMemberships = "team/memberships"
    const val pathTeamMembership = "team/memberships/%s"
    const val pathTeamCollaboration = "team/memberships/%s/collaboration"

    /**
     * Fixed base addresses, grouped by environment and brand. The getters below choose among them
     * from the environment flags. The API, premium and site bases end with a slash so the relative
     * paths above can be appended directly.
     */
    const val mainMakeBaseUrl = "https://make.appone.example/"
    const val mainQaBaseUrl = "https://qa.appone.example/"
    const val mainQcBaseUrl = "https://qc.appone.example/"
    const val mainBuildBaseUrl = "https://build.appone.example/"
    const val mainMakeApiUrl = "https://api.make.appone.example/"
    const val mainMakePremiumUrl = "https://premium.make.appone.example/"
    const val mainBuildApiUrl = "https://api.build.appone.example/"
    const val mainBuildPremiumUrl = "https://premium.build.appone.example/"
    const val mainQaApiUrl = "https://api.qa.appone.example/"
    const val mainQaPremiumUrl = "https://premium.qa.appone.example/"
    const val mainApiUrl = "https://api.appone.example/"
    const val mainPremiumUrl = "https://premium.appone.example/"
    const val mainStaticAssetsUrl = "https://static.appone.example/assets/"
    const val mainS3AssetsUrl = "https://s3.amazonaws.com/assets.appone.example/assets/"
    const val adminWebappUrl = "http://admin.appone.example/dashboard/newadmin/webapp/groove"
    const val partnerMakeBaseUrl = "https://make.apptwo.example/"
    const val partnerBuildBaseUrl = "https://build.apptwo.example/"
    const val partnerQaBaseUrl = "https://qa.apptwo.example/"
    const val partnerBaseUrl = "https://apptwo.example/"
    const val altBaseUrl = "https://appthree.example/"
    const val altAuthUrl = "https://auth.appthree.example/"
    const val altApiUrl = "https://api.appthree.example/"
    const val altAiUrl = "https://ai.appthree.example/"
    const val altBuildBaseUrl = "https://build.appthree.example/"
    const val altBuildAuthUrl = "https://auth.build.appthree.example/"
    const val altBuildApiUrl = "https://api.build.appthree.example/"
    const val altBuildAiUrl = "https://ai.build.appthree.example/"
    const val altDevBaseUrl = "https://dev.appthree.example/"
    const val altDevAuthUrl = "https://auth.dev.appthree.example/"
    const val altDevApiUrl = "https://api.dev.appthree.example/"
    const val altDevAiUrl = "https://ai.dev.appthree.example/"
    const val altQaBaseUrl = "https://dev.appthree.example/"
    const val altQaAuthUrl = "https://auth.dev.appthree.example/"
    const val altQaApiUrl = "https://api.dev.appthree.example/"
    const val altQaAiUrl = "https://ai.dev.appthree.example/"
    /**
     * The parser bases end in an engine/ path. The boot and addon addresses add one more segment
     * under it.
     */
    const val parserProdApiUrl = "https://api.parserhost.example/engine/"
    const val parserStagingApiUrl = "https://enginetest.apptwo.example/engine/"
    const val parserQaApiUrl = "https://enginetest.appone-services.example/engine/"
    const val parserTestingApiUrl = "https://parsertesting.appone-services.example/engine/"
    const val parserBootProdUrl = "https://engine.apptwo.example/engine/parserboot/"
    const val parserBootStagingUrl = "https://enginetest.apptwo.example/engine/parserboot/"
    const val parserBootQaUrl = "https://enginetest.appone-services.example/engine/parserboot/"
    const val parserBootTestingUrl = "https://parsertesting.appone-services.example/engine/parserboot/"
    const val pdfAddonsProdUrl = "https://api.parserhost.example/engine/pdfaddons/"
    const val pdfAddonsQaUrl = "https://enginetest.appone-services.example/engine/pdfaddons/"
    const val pdfAddonsTestingUrl = "https://parsertesting.appone-services.example/engine/pdfaddons/"
    /**
     * Secure WebSocket addresses, chosen by socketUrl according to the environment.
     */
    const val socketTestingUrl = "wss://qa.apptwo.example:8888/"
    const val socketProdUrl = "wss://apptwo.example:8888/"
    const val googleApisUrl = "https://www.googleapis.com/"
    const val instagramApiUrl = "https://api.instagram.com/v1/"
    const val pinterestApiUrl = "https://api.pinterest.com/v1/"
    /**
     * defaultRegion is the key into StorageRegions.hostUrlFormats and defaultAssetHost the host
     * formatted into the result; both are used by assetDomain.
     */
    const val defaultRegion = "virginia"
    const val defaultAssetHost = "virginia.assethost.example"

    /**
     * Environment flags are plain vars with no checks tying them together, so several can be true
     * at once. The getters resolve this by order, with production tested first. With the default
     * values only isProduction is set, so every getter returns its production address.
     */
    var isProduction = true
    var isStaging = false
    val isEnabled = true

    var isQa = false
    var isQc = false

    /**
     * In apiBaseUrl, partnerSiteUrl and premiumBaseUrl this is consulted only when neither
     * isProduction nor isStaging is set. siteUrl checks it regardless of the other flags.
     */
    var isEnvironmentOverrideEnabled = false

    val apiBaseUrl: String
        get() = when {
            isProduction -> mainApiUrl
            isStaging -> mainBuildApiUrl
            isEnvironmentOverrideEnabled -> defaultPrefs().getStringOrEmpty(prefsEnvironmentOverride).replace("//", "//api.")
            isQa -> mainQaApiUrl
            // replace swaps each occurrence of qa in the QA API base, which produces the QC host
            // from the same string.
            isQc -> mainQaApiUrl.replace("qa", "qc")
            else -> mainMakeApiUrl
        }

    /**
     * The order matches apiBaseUrl. The override branch inserts no prefix; it only swaps one
     * domain token, so a stored value without that token is returned unchanged.
     */
    val partnerSiteUrl: String
        get() = when {
            isProduction -> partnerBaseUrl
            isStaging -> partnerBuildBaseUrl
            // The override points at the main site, so swap in the partner domain
            isEnvironmentOverrideEnabled -> defaultPrefs().getStringOrEmpty(prefsEnvironmentOverride).replace("appone", "apptwo")
            isQa -> partnerQaBaseUrl
            isQc -> partnerQaBaseUrl.replace("qa", "qc")
            else -> partnerMakeBaseUrl
        }

    val premiumBaseUrl: String
        get() = when {
            isProduction -> mainPremiumUrl
            isStaging -> mainBuildPremiumUrl
            isEnvironmentOverrideEnabled -> defaultPrefs().getStringOrEmpty(prefsEnvironmentOverride).replace("//", "//premium.")
            isQa -> mainQaPremiumUrl
            isQc -> mainQaPremiumUrl.replace("qa", "qc")
            else -> mainMakePremiumUrl
        }

    /**
     * There is no override branch here: with the override enabled, the choice still falls to the
     * isQa/isQc test or to the testing URL. QA and QC share one boot URL.
     */
    val parserBootUrl: String
        get() = when {
            isProduction -> parserBootProdUrl
            isStaging -> parserBootStagingUrl
            isQa || isQc -> parserBootQaUrl
            else -> parserBootTestingUrl
        }

    /**
     * Staging shares production's address here, unlike parserBootUrl, which has a separate staging
     * host.
     */
    val pdfAddonsUrl: String
        get() = if (isProduction || isStaging) pdfAddonsProdUrl
                else if (isQa || isQc) pdfAddonsQaUrl
                else pdfAddonsTestingUrl

    /**
     * The same three-way split as pdfAddonsUrl: production and staging share one address, QA and
     * QC share another, and everything else uses the testing one.
     */
    val parserApiUrl: String
        get() = if (isProduction || isStaging) parserProdApiUrl
                else if (isQa || isQc) parserQaApiUrl
                else parserTestingApiUrl

    /**
     * QA and QC report the same name, qa. The override is not considered, so an override with no
     * other flag set reports testing.
     */
    val environmentName: String
        get() = when {
            isProduction -> "prod"
            isStaging -> "staging"
            isQa || isQc -> "qa"
            else -> "testing"
        }

    /**
     * Read from preferences on every access rather than cached. When nothing is stored the default
     * is one day, 86,400,000 ms.
     */
    val s3PdfTtl: Long
        get() = defaultPrefs().getLong(prefsS3PdfTtl, TimeUnit.DAYS.toMillis(1L))

    /**
     * Production and staging share one bucket; any other setting, including QA, QC and the
     * override, uses the testing bucket.
     */
    val s3BaseUrl get() =
        if (!isProduction && !isStaging) "https://s3.amazonaws.com/virginia-testing.apptwo.example/" else "https://s3.amazonaws.com/virginia.apptwo.example/"
    /**
     * There are only two results, singapore and virginia. Every setting other than production or
     * staging counts as non-production here.
     */
    val region get() = if (!isProduction && !isStaging) "singapore" else "virginia"

    /**
     * Built from defaultRegion, not from region, so it stays the same whatever the environment
     * flags say. getValue throws NoSuchElementException when the map has no entry for that key,
     * and a format with a second slot would throw MissingFormatArgumentException.
     */
    val assetDomain: String get() = String.format(StorageRegions.hostUrlFormats.getValue(defaultRegion), defaultAssetHost)
    /**
     * Follows region, so any non-production setting gives a singapore host.
     */
    val assetHost: String get() = "$region.assethost.example"
    /**
     * These append a path that begins with a slash, so assetDomain must not end in one or the
     * result would contain a double slash.
     */
    val crashScreenshotsUrl: String get() = "$assetDomain/crash-screenshots/"
    val pdfUrl: String get() = "$assetDomain/pdf/"
    /**
     * The same two-way split as s3BaseUrl.
     */
    val staticBaseUrl: String get() =
        if (!isProduction && !isStaging) "https://static.assetdev.example/" else "https://static.apptwo.example/"

    /**
     * The v2 path has no trailing slash, while the other one does. Code that appends a segment
     * after editorPath therefore gets a different join depending on which editor is active.
     */
    val editorPath get() = if (isEditorV2()) "editor" else "editor/"

    /**
     * The same two-way split: production and staging use the production socket, every other
     * setting uses the testing one.
     */
    val socketUrl: String get() = if (!isProduction && !isStaging) socketTestingUrl else socketProdUrl

    /**
     * Legacy users get the alt-brand auth host for the current environment, with QA and QC sharing
     * one. Every other user gets apiBaseUrl, including its override handling. isLegacyUser() is
     * called again on each read.
     */
    val authBaseUrl: String get() = if (isLegacyUser())
        if (isProduction) altAuthUrl
        else if (isStaging) altBuildAuthUrl
        else if (isQa || isQc) altQaAuthUrl
        else altDevAuthUrl
    else
        apiBaseUrl

    /**
     * The custom getter writes the override into the backing field. Once a non-empty override has
     * been read, later reads keep returning it even if isEnvironmentOverrideEnabled is turned off,
     * until siteUrl is assigned again. An empty stored value leaves the field as it was, and
     * preferences are read twice when the override applies.
     */
    var siteUrl: String = "https://appone.example/"
        get() {
            if (isEnvironmentOverrideEnabled && defaultPrefs().getStringOrEmpty(prefsEnvironmentOverride).isNotEmpty())
                field = defaultPrefs().getStringOrEmpty(prefsEnvironmentOverride)

            return field
        }

    /**
     * Non-legacy users are tested first and always get apiBaseUrl, whatever the environment. Only
     * legacy users go through the environment chain, which has no override branch.
     */
    val aiBaseUrl: String get() = when {
        !isLegacyUser() -> apiBaseUrl
        isProduction -> altAiUrl
        isStaging -> altBuildAiUrl
        isQa || isQc -> altQaAiUrl
        else -> altDevAiUrl
    }

    /**
     * The same environment chain as aiBaseUrl without the user check. QA and QC share one site.
     */
    val altSiteUrl: String
        get() = if (isProduction) altBaseUrl else if (isStaging) altBuildBaseUrl else if (isQa || isQc) altQaBaseUrl else altDevBaseUrl

    /** The base of the network layer's calls (the name it reads apiBaseUrl under). */
    val baseUrl: String get() = apiBaseUrl

    /** The alt brand's API base (the name the batch call reads altApiBaseUrl under). */
    val fluerApiUrl: String get() = altApiBaseUrl

    /**
     * The same shape as aiBaseUrl: non-legacy users get apiBaseUrl, and legacy users get the
     * alt-brand API host for the current environment. fluerApiUrl above returns this value.
     */
    val altApiBaseUrl: String
        get() = when {
            !isLegacyUser() -> apiBaseUrl
            isProduction -> altApiUrl
            isStaging -> altBuildApiUrl
            isQa || isQc -> altQaApiUrl
            else -> altDevApiUrl
        }

    /**
     * Without editor v2 this returns siteUrl, along with siteUrl's override write-back. With v2 it
     * picks the alt-brand site; QA and QC fall through to the dev site because no QA branch exists
     * here.
     */
    val websiteUrl: String
        get() = when {
            !isEditorV2() -> siteUrl
            isProduction -> altBaseUrl
            isStaging -> altBuildBaseUrl
            else -> altDevBaseUrl
        }

    /**
     * Returns 5 in three cases: the root JSON is null, it has no pdf object, or free_page_limit is
     * missing. optInt also falls back when the value cannot be read as an int. A stored 0 is
     * returned as 0, not replaced by 5.
     */
    fun getFreePageLimit() = Dorderio.getRootJson()?.optJSONObject("pdf")?.optInt("free_page_limit", 5) ?: 5
    /**
     * The same lookup as getFreePageLimit, for free_mb_limit, with the same fallback of 5.
     */
    fun getFreeMbLimit() = Dorderio.getRootJson()?.optJSONObject("pdf")?.optInt("free_mb_limit", 5) ?: 5

    /**
     * The 1024L literals make the multiplication Long. The default 5 MB gives 5 × 1,048,576 =
     * 5,242,880 bytes; in Int arithmetic a limit of 2048 MB or more would overflow.
     */
    fun getFreeSizeLimitBytes() = getFreeMbLimit() * 1024L * 1024L

    /**
     * The same two-way split as s3BaseUrl: production and staging share one id, and every other
     * setting gets the other.
     */
    val environmentSpecificId: Long get() = if (!isProduction && !isStaging) 64698L else 261542L

    /**
     * Built once when the object initializes. Membership uses Long equality, so an id held as an
     * Int must be widened before calling contains.
     */
    val excludedIds: Set<Long> = setOf(2304606L, 2911773L, 2911810L, 2911864L)

    /**
     * Unlike the getters above, these are plain vals computed once when AppConfig first
     * initializes, and isLegacyUser() is read only at that moment. A legacy user at startup gets
     * 100 for the rest of the process, even after the user state changes.
     */
    val countLimitDefault = if (isLegacyUser()) 100 else 5
    /**
     * isAltBrand is read once, at initialization. The low limit is 1,000 against 10, and the high
     * limit is 10,000 against 30.
     */
    val countLimitLow = if (isAltBrand) 1_000 else 10
    val countLimitHigh = if (isAltBrand) 10_000 else 30

    /**
     * In each brand, monthlyDiscountProductId and annualDiscountProductId contain this infix. A
     * test for it therefore matches the discount ids of whichever brand was active at
     * initialization.
     */
    val discountInfix = if (isAltBrand) ".offer." else ".discount."
    /**
     * Subscription identifiers in snake_case, chosen once by brand. They never contain the dotted
     * infixes above.
     */
    val weeklySku = if (isAltBrand) "fluer_weekly" else "pro_plus_weekly"
    val monthlySku = if (isAltBrand) "fluer_monthly" else "pro_plus_monthly"
    val annualSku = if (isAltBrand) "fluer_annual" else "pro_plus_annual"
    val monthlyDiscountSku = if (isAltBrand) "fluer_monthly_discount" else "pro_plus_monthly_discount"
    val annualDiscountSku = if (isAltBrand) "fluer_annual_discount" else "pro_plus_annual_discount"

    /**
     * Product ids chosen once by brand at initialization. A brand change later in the process does
     * not update them.
     */
    val weeklyProductId = if (isAltBrand) "com.fluer.app.weekly.foundation.1" else "com.dorderio.pro.weekly.2"
    val monthlyProductId = if (isAltBrand) "com.fluer.app.monthly.foundation.1" else "com.dorderio.pro.monthly.2"
    val monthlyDiscountProductId = if (isAltBrand) "com.fluer.app.monthly.foundation.offer.1" else "com.dorderio.pro.monthly.discount.1"
    /**
     * Outside the alt brand, the version digit is 4 when (yearlyV4Enabled() &&
     * !yearlyV4Excluded()) || yearlyV4Forced() holds, because && binds tighter than ||; otherwise
     * it is 3. Enabled but excluded gives 3, while forced gives 4 regardless of the other two.
     * Like its neighbours, it is computed only once.
     */
    val annualProductId = if (isAltBrand) "com.fluer.app.yearly.foundation.1"
        else "com.dorderio.pro.yearly.${if (yearlyV4Enabled() && !yearlyV4Excluded() || yearlyV4Forced()) 4 else 3}"
    val annualDiscountProductId = if (isAltBrand) "com.fluer.app.yearly.foundation.offer.1" else "com.dorderio.pro.yearly.discount.2"

    @JvmField
    val maxItemCount = 8
}
