/*
 * Translates the app's interface strings. Each Chinese string is both the text shown in Chinese
 * mode and the key to its English and French wording. When the class loads, the ROWS array is
 * indexed into TABLE by its first column. After that, t reads the shared, process-wide language
 * setting on every call, so a call to setLanguage changes every later lookup without rebuilding
 * anything. locale derives a region-qualified Locale from the same setting, so a caller can format
 * numbers to match the chosen interface language. Text with no row, and any text while Chinese is
 * selected, comes back exactly as it was given.
 */
package com.raldatia.app;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Small UI string catalogue for English and French. Chinese text is the
 * lookup key and is returned unchanged when Chinese is selected.
 */
public final class UiText {
    /**
     * Each row is ordered Chinese, English, French, and t depends on that order by reading index 1
     * for English and index 2 for French. Every new row must keep all three columns in this order.
     * Many keys begin or end with a space, bracket or punctuation mark, and a lookup matches only
     * the exact string. A key missing its leading space finds no row and comes back in Chinese.
     * Rows holding printf patterns, such as the frame-change line with %.1f%% and %d, keep the
     * same placeholders in the same order in all three columns, so the translated pattern takes
     * the same arguments.
     */
    private static final String[][] ROWS = {
        {"本次后台检查未完成，保留当前版本，稍后自动重试。",
            "Background check incomplete. Keeping this version; will retry.",
            "Vérification en arrière-plan incomplète. Version conservée; nouvel essai plus tard."},
        {"已下载的更新无效，后台会重新检查，继续使用当前版本。",
            "Downloaded update is invalid. It will be checked again; keep using this version.",
            "La mise à jour téléchargée est invalide. Nouvelle vérification prévue; version actuelle conservée."},
        {"正在检查并准备更新……",
            "Checking and preparing update…", "Recherche et préparation de la mise à jour…"},
        {"程序更新", "App updates", "Mises à jour"}, {"取消", "Cancel", "Annuler"},
        {"更新未完成，保留当前版本，后台会重试。",
            "Update incomplete. Keeping this version; will retry in the background.",
            "Mise à jour incomplète. Version conservée; nouvel essai en arrière-plan."},
        {"当前已是最新版", "You have the latest version", "Vous avez la dernière version"},
        {"新版 V", "Version V", "Version V"},
        {" 已下载，监控结束后下次启动时可安装。",
            " downloaded. Install on the next launch after monitoring ends.",
            " téléchargée. Installation au prochain lancement, après la surveillance."},
        {" 已下载", " downloaded", " téléchargée"},
        {"安装包已保存在手机。现在安装新版吗？选择稍后可以继续使用当前版本，下次重新启动仍可安装。",
            "The update is saved on your phone. Install it now? Choose Later to keep using this version and install on a future launch.",
            "La mise à jour est sur votre téléphone. L’installer maintenant? Choisissez Plus tard pour conserver cette version."},
        {"安装新版", "Install update", "Installer"}, {"稍后", "Later", "Plus tard"},
        {"允许安装更新", "Allow app updates", "Autoriser les mises à jour"},
        {"安卓需要你允许本应用安装更新。允许后还需在系统安装页点“安装”；不会卸载或清除你的历史记录。",
            "Android requires permission for this app to install updates. Then confirm Install on the system screen. Your recordings and settings will be kept.",
            "Android exige une autorisation pour installer les mises à jour. Confirmez ensuite l’installation dans le système. Vos vidéos et réglages seront conservés."},
        {"去允许安装", "Allow installation", "Autoriser l’installation"},
        {"请在系统设置允许本应用安装未知应用",
            "Allow this app to install unknown apps in Android settings",
            "Autorisez cette application à installer des applications inconnues dans les réglages Android"},
        {"无法打开系统安装页，可稍后重试。",
            "Could not open the system installer. Try again later.",
            "Impossible d’ouvrir le programme d’installation. Réessayez plus tard."},
        {"安装包已失效，后台将重新检查，也可手动检查",
            "The update is no longer valid. It will be checked again; you can also check manually.",
            "La mise à jour n’est plus valide. Nouvelle vérification prévue; vous pouvez aussi vérifier manuellement."},
        {"已激活", "Activated", "Activé"}, {"试用还剩 ", "Trial: ", "Essai : encore "},
        {" 天", " days remaining", " jours"}, {"试用期已结束", "Trial ended", "Période d’essai terminée"},
        {"无法保存激活状态，请重试",
            "Could not save activation. Try again.", "Impossible d’enregistrer l’activation. Réessayez."},
        {"画面分析失败：", "Frame analysis failed: ", "Échec de l’analyse : "},
        {"设置", "Settings", "Réglages"},
        {"正在准备摄像头…", "Preparing camera…", "Préparation de la caméra…"},
        {"删除选中项", "Delete selected", "Supprimer la sélection"},
        {"正在校准画面…", "Calibrating…", "Étalonnage…"},
        {"待机 · 点击圆点开始监控", "Standby · Tap the dot to start monitoring", "En attente · Touchez le point pour surveiller"},
        {"请固定手机，保持应用在前台", "Keep the phone still and the app in the foreground",
            "Gardez le téléphone immobile et l’application au premier plan"},
        {"录像片段 · 点图像回放，按住拖动多选",
            "Videos · Tap to play, hold and drag to select",
            "Vidéos · Touchez pour lire; appuyez et glissez pour sélectionner"},
        {"正在读取录像列表…", "Loading recordings…", "Chargement des vidéos…"},
        {"全部播放", "Play all", "Tout lire"},
        {"监控", "Monitor", "Surveillance"}, {"录像 / 回放", "Recordings", "Vidéos"},
        {"检测到运动后录像 · 静止后延录 ", "Motion-triggered video · Tail: ",
            "Vidéo sur mouvement · Délai : "},
        {" 秒 · 无声视频", " s · Silent video", " s · Sans audio"},
        {"灵敏度：", "Sensitivity: ", "Sensibilité : "},
        {"静止后延录：", "Record after motion stops: ", "Enregistrer après le mouvement : "},
        {" 秒", " s", " s"},
        {"可设置 1–30 秒；再次出现运动会重新计时。",
            "Choose 1–30 seconds. New motion restarts the timer.",
            "Choisissez de 1 à 30 secondes. Un nouveau mouvement relance le délai."},
        {"保存位置（只读）", "Save location (read-only)",
            "Dossier d’enregistrement (lecture seule)"},
        {"内部共享存储 / Movies / RaldaTia",
            "Internal shared storage / Movies / RaldaTia",
            "Stockage interne partagé / Movies / RaldaTia"},
        {"已有录像继续保存在同一目录。",
            "Existing videos stay in the same folder.", "Les vidéos existantes restent dans le même dossier."},
        {"使用授权", "License", "Licence"},
        {"输入激活码", "Enter activation code", "Saisir un code d’activation"},
        {"检查更新", "Check for updates", "Rechercher une mise à jour"},
        {"启动 3 秒后后台检查下载；新下载的版本留到下次启动安装。后台另约每 30 分钟检查。",
            "Checks and downloads in the background 3 seconds after launch. New downloads wait until the next launch to install. Also checks about every 30 minutes.",
            "Vérification et téléchargement 3 secondes après le lancement. Installation au prochain lancement. Vérification aussi environ toutes les 30 minutes."},
        {"保存", "Save", "Enregistrer"},
        {"试用期已结束 · 已有录像仍可回放",
            "Trial ended · Existing videos can still be played",
            "Essai terminé · Les vidéos existantes restent accessibles"},
        {"试用期已结束，请付费激活后继续使用监控功能。",
            "Your trial has ended. Activate to keep monitoring.",
            "Votre période d’essai est terminée. Activez l’application pour continuer la surveillance."},
        {" · 可提前激活", " · You can activate now", " · Activation possible dès maintenant"},
        {"一次付费 CA$10，请使用 Taostyle 网站激活码（与 aikaPos、DepQC 相同）。首次激活需联网，已有录像仍可回放。",
            "One-time payment of CA$10. Use a Taostyle website code, as in aikaPos and DepQC. First activation requires internet. Existing videos remain accessible.",
            "Paiement unique de 10 $ CA. Utilisez un code du site Taostyle, comme dans aikaPos et DepQC. La première activation nécessite Internet. Vos vidéos restent accessibles."},
        {"e-Transfer 收款邮箱：", "e-Transfer payment email: ",
            "Adresse pour le virement Interac : "},
        {"联系邮箱（选填）", "Contact email (optional)", "Courriel de contact (facultatif)"},
        {"输入 Taostyle 网站激活码", "Taostyle website activation code",
            "Code d’activation du site Taostyle"},
        {"GuardScope 激活", "Activate GuardScope", "Activer GuardScope"},
        {"激活", "Activate", "Activer"},
        {"请输入有效邮箱", "Enter a valid email address", "Saisissez une adresse courriel valide"},
        {"请输入网站激活码", "Enter your website activation code", "Saisissez votre code d’activation du site"},
        {"正在验证 Taostyle 网站激活码…", "Verifying your Taostyle activation code…", "Vérification du code Taostyle…"},
        {"联网验证失败，请稍后重试", "Online verification failed. Try again later.",
            "Échec de la vérification en ligne. Réessayez plus tard."},
        {"网站激活成功", "Website activation successful",
            "Activation sur le site réussie"},
        {"需要摄像头权限，点击下方按钮重试", "Camera permission is required. Tap the button to retry.",
            "Autorisation caméra requise. Touchez le bouton pour réessayer."},
        {"无法启动摄像头：", "Could not start camera: ", "Impossible de démarrer la caméra : "},
        {"激活后开始监控", "Activate to start monitoring", "Activez l’application pour surveiller"},
        {"授予摄像头权限", "Grant camera permission", "Autoriser la caméra"},
        {"停止监控", "Stop monitoring", "Arrêter la surveillance"},
        {"开始监控", "Start monitoring", "Démarrer la surveillance"},
        {"正在校准画面，请保持手机不动…", "Calibrating. Keep the phone still…", "Étalonnage. Gardez le téléphone immobile…"},
        {"● 正在录像：检测到运动", "● Recording · Motion detected", "● Enregistrement · Mouvement détecté"},
        {"● 正在延录：", "● Recording tail: ", "● Délai d’enregistrement : "},
        {"监控中 · 等待运动", "Monitoring · Waiting for motion", "Surveillance · En attente de mouvement"},
        {"画面变化 %.1f%% · 触发阈值 %.1f%% · 静止延录 %d 秒",
            "Frame change %.1f%% · Threshold %.1f%% · Tail %d s",
            "Variation %.1f%% · Seuil %.1f%% · Délai %d s"},
        {"可用空间不足 200 MB，已暂停监控，请清理空间",
            "Less than 200 MB free. Monitoring stopped; free some space.",
            "Moins de 200 Mo disponibles. Surveillance arrêtée; libérez de l’espace."},
        {"已保存：", "Saved: ", "Enregistré : "},
        {"存储空间不足，录像已保存，监控已暂停",
            "Storage full. Video saved; monitoring stopped.",
            "Stockage plein. Vidéo enregistrée; surveillance arrêtée."},
        {"录像已保存 · 等待运动", "Video saved · Waiting for motion", "Vidéo enregistrée · En attente de mouvement"},
        {"监控已暂停 · 录像已保存", "Monitoring paused · Video saved", "Surveillance en pause · Vidéo enregistrée"},
        {"录像失败（错误 ", "Recording failed (error ", "Échec de l’enregistrement (erreur "},
        {"），点击开始监控重试", "). Tap Start to retry.", "). Touchez Démarrer pour réessayer."},
        {"无法录像：", "Could not record: ", "Impossible d’enregistrer : "},
        {"正在保存录像…", "Saving video…", "Enregistrement de la vidéo…"},
        {"正在保存当前录像…", "Saving current video…", "Enregistrement de la vidéo en cours…"},
        {"读取录像失败：", "Could not load videos: ", "Impossible de charger les vidéos : "},
        {"无法读取录像，点击录像页签重试", "Could not load recordings. Tap the Videos tab to retry.",
            "Impossible de charger les vidéos. Touchez l’onglet Vidéos pour réessayer."},
        {"暂无录像，切到监控页开始录制", "No videos yet. Open Monitor to start recording.", "Aucune vidéo. Ouvrez Surveillance pour commencer."},
        {"录像片段（", "Videos (", "Vidéos ("},
        {"） · 已选 ", ") · Selected ", ") · Sélection : "},
        {"播放全部录像", "Play all recordings", "Lire toutes les vidéos"},
        {"播放选中录像（", "Play selected recordings (", "Lire les vidéos sélectionnées ("},
        {"已选 ", "Selected ", "Sélection : "}, {" 项", " items", " éléments"},
        {"向右滑动结束播放，轻触显示播放控制", "Swipe right to close; tap for playback controls",
            "Glissez vers la droite pour fermer; touchez pour les commandes"},
        {"选择 ", "Select ", "Sélectionner "}, {"播放 ", "Play ", "Lire "},
        {"删除 ", "Delete ", "Supprimer "},
        {"\n删除后无法恢复。", "\nThis cannot be undone.", "\nCette suppression est définitive."},
        {"将删除已选中的 ", "Delete the selected ", "Supprimer les "},
        {" 段录像，删除后无法恢复。", " videos? This cannot be undone.", " vidéos sélectionnées? Cette suppression est définitive."},
        {"删除录像？", "Delete video?", "Supprimer la vidéo?"},
        {"删除选中项？", "Delete selected?", "Supprimer la sélection?"},
        {"删除", "Delete", "Supprimer"}, {"正在删除 ", "Deleting ", "Suppression de "},
        {" 段录像…", " videos…", " vidéos…"},
        {"已删除 ", "Deleted ", "Supprimé : "}, {" 段", " videos", " vidéos"},
        {" 段未删除，可重试", " could not be deleted; try again",
            " non supprimées; réessayez"},
        {" · 已选 ", " · Selected ", " · Sélection : "},
        {"关闭播放器", "Close player", "Fermer le lecteur"}, {"关闭", "Close", "Fermer"},
        {"无法播放此片段，已跳过", "Could not play this clip; skipped", "Lecture impossible; vidéo ignorée"}, {"录像", "Video", "Vidéo"},
        {"无法打开此分享应用", "Could not open this sharing app",
            "Impossible d’ouvrir cette application de partage"},
        {"未找到支持视频分享的应用", "No apps available for video sharing", "Aucune application disponible pour partager des vidéos"},
        {"后台更新暂未安排，可在设置里手动检查。", "Background checks are not scheduled. Check manually in Settings.", "Vérifications en arrière-plan indisponibles. Vérifiez manuellement dans Réglages."},
        {"后台更新未完成，保留当前版本，联网后自动重试。",
            "Background update incomplete. Keeping this version; will retry when online.",
            "Mise à jour incomplète. Version conservée; nouvel essai une fois connecté."},
        {"当前版本 V", "Current version V", "Version actuelle V"},
        {"，后台约每 30 分钟检查，打开时检查本机已下载更新。",
            ". Checks about every 30 minutes; looks for downloaded updates on launch.",
            ". Vérification environ toutes les 30 minutes; recherche d’une mise à jour déjà téléchargée au lancement."},
        {"更新包名不匹配", "Update package does not match this app", "Le paquet de mise à jour ne correspond pas à l’application"},
        {"更新清单无效", "Invalid update manifest", "Descriptif de mise à jour invalide"},
        {"无法创建更新目录", "Could not create update folder", "Impossible de créer le dossier de mise à jour"},
        {"后台约每 30 分钟检查，打开时可安装已下载新版。",
            "Checks about every 30 minutes. Downloaded updates can be installed on launch.",
            "Vérification environ toutes les 30 minutes. Les mises à jour téléchargées peuvent être installées au lancement."},
        {"更新清单过大", "Update manifest is too large", "Descriptif de mise à jour trop volumineux"},
        {"更新清单签名不可信", "Update manifest signature is not trusted", "Signature du descriptif de mise à jour non reconnue"},
        {"网站 APK 时间有变化，正在核对版本……",
            "Website APK changed. Checking version…",
            "Le fichier APK du site a changé. Vérification de la version…"},
        {"更新服务暂不可用（", "Update service unavailable (", "Service de mise à jour indisponible ("},
        {"更新响应过大", "Update response is too large", "Réponse de mise à jour trop volumineuse"},
        {"更新文件不完整或校验失败", "Update file is incomplete or failed verification", "Fichier de mise à jour incomplet ou échec de vérification"},
        {"更新安装包版本或包名不匹配", "Update package version or app ID does not match", "Version ou identifiant de la mise à jour incompatible"},
        {"更新安装签名不匹配", "Update signing certificate does not match", "Certificat de signature de la mise à jour incompatible"},
        {"正在后台检查新版……", "Checking for updates in the background…", "Recherche d’une mise à jour en arrière-plan…"},
        {" 已下载；本次联网检查未完成，打开时可安装。",
            " downloaded. Network check incomplete; install on launch.",
            " téléchargée. Vérification réseau incomplète; installation possible au lancement."},
        {" 已下载，下次打开时可安装。", " downloaded. Install on the next launch.",
            " téléchargée. Installation au prochain lancement."},
        {"当前已是最新版 V", "You have the latest version V", "Vous avez la dernière version V"},
        {" · 网站 APK：", " · Website APK: ", " · APK du site : "},
        {"正在下载 V", "Downloading V", "Téléchargement de V"},
        {"新版下载暂不可用", "Update download unavailable", "Téléchargement de la mise à jour indisponible"},
        {"下载大小或时长异常", "Download size or duration exceeded limits", "Taille ou durée de téléchargement excessive"},
        {"请输入有效的 Taostyle 网站激活码", "Enter a valid Taostyle website code", "Saisissez un code valide du site Taostyle"},
        {"激活响应无效", "Invalid activation response", "Réponse d’activation invalide"},
        {"网站确认激活码无效，请检查 Taostyle 网站激活码", "The website rejected this code. Check your Taostyle activation code.", "Le site a refusé ce code. Vérifiez votre code Taostyle."},
        {"网站账号信息冲突，请联系提供者确认", "Website account conflict. Contact the provider.",
            "Conflit de compte sur le site. Contactez le fournisseur."},
        {"网站访问被拒绝（HTTP 403），请核对 DepQC 使用的网站地址或联系网站管理员；尚不能判断激活码是否有效",
            "Website access denied (HTTP 403). Check the website used by DepQC or contact its administrator. This does not confirm whether the code is valid.",
            "Accès au site refusé (HTTP 403). Vérifiez l’adresse utilisée par DepQC ou contactez l’administrateur. La validité du code n’est pas confirmée."},
        {"激活服务暂不可用（HTTP ", "Activation service unavailable (HTTP ",
            "Service d’activation indisponible (HTTP "},
        {"），请稍后重试", "). Try again later.", "). Réessayez plus tard."},
        {"网站未确认激活，请检查激活码", "The website did not confirm activation. Check the code.",
            "Le site n’a pas confirmé l’activation. Vérifiez le code."},
        {"网站返回的激活信息无效", "Invalid activation data returned by the website",
            "Informations d’activation invalides renvoyées par le site"},
        {"界面语言", "Language", "Langue"},
        {"切换语言后返回待机，已录视频会保留。", "Changing language returns to standby. Saved videos are kept.",
            "Changer la langue revient en attente. Les vidéos enregistrées sont conservées."},
        {"）", ")", ")"}, {"%.1f MB", "%.1f MB", "%.1f Mo"},
        {"更新未完成：", "Update incomplete: ", "Mise à jour incomplète : "},
        {"更新未完成", "Update incomplete", "Mise à jour incomplète"},
        {"无法解析更新服务器地址，请检查网络或 DNS。",
            "Could not resolve the update server. Check your network or DNS.",
            "Impossible de trouver le serveur de mise à jour. Vérifiez le réseau ou le DNS."},
        {"连接更新服务器超时，请稍后重试。",
            "The update server timed out. Try again later.",
            "Le serveur de mise à jour ne répond pas. Réessayez plus tard."},
        {"无法连接更新服务器，请检查网络。",
            "Could not connect to the update server. Check your network.",
            "Impossible de joindre le serveur de mise à jour. Vérifiez votre réseau."},
        {"更新缓存存在同名文件，无法替换。",
            "An update cache file with the same name could not be replaced.",
            "Un fichier de mise à jour du même nom ne peut pas être remplacé."},
        {"手机存储空间不足，无法保存更新。",
            "Not enough phone storage to save the update.",
            "Espace de stockage insuffisant pour enregistrer la mise à jour."},
        {"更新清单格式无效。", "The update manifest format is invalid.",
            "Le format du descriptif de mise à jour est invalide."},
        {"无法读取或写入更新缓存。",
            "Could not read or write the update cache.",
            "Impossible de lire ou d’écrire les fichiers de mise à jour."},
        {"更新已取消。", "Update cancelled.", "Mise à jour annulée."},
        {"确定", "OK", "OK"},
        {"选中录像处理", "Selected videos", "Vidéos sélectionnées"},
        {"播放选中", "Play selected", "Lire la sélection"},
        {"归档", "Archive", "Archiver"},
        {"正在归档…", "Archiving…", "Archivage…"},
        {"归档结果", "Archive result", "Résultat de l’archivage"},
        {"已移动：", "Moved: ", "Déplacées : "},
        {"未移动的视频保留在原位置。", "Videos not moved remain in their original location.", "Les vidéos non déplacées restent à leur emplacement initial."},
        {"主文件夹", "Main folder", "Dossier principal"},
        {"麦克风不可用，继续画面监控", "Microphone unavailable; visual monitoring continues",
            "Microphone indisponible ; surveillance visuelle maintenue"},
        {"声音检测已关闭 · 无声视频", "Sound detection off · Silent video",
            "Détection sonore désactivée · Vidéo muette"},
        {"未授权麦克风 · 仅画面监控", "Microphone permission missing · Visual monitoring only",
            "Microphone non autorisé · Surveillance visuelle uniquement"},
        {"音量 %.0f dBFS · 声音阈值 %d dBFS", "Level %.0f dBFS · Sound threshold %d dBFS",
            "Niveau %.0f dBFS · Seuil sonore %d dBFS"},
        {"运动或声音触发录像 · 安静后延录 ", "Motion or sound triggers recording · Quiet tail: ",
            "Mouvement ou son déclenche la vidéo · Délai après le calme : "},
        {"声音触发与录音", "Sound trigger and audio recording", "Déclenchement sonore et enregistrement audio"},
        {"声音阈值：", "Sound threshold: ", "Seuil sonore : "},
        {"数值越低越灵敏。这是数字音量，不是环境分贝；持续噪音可能持续录像。",
            "Lower values are more sensitive. Digital signal level, not calibrated sound pressure; ongoing noise can keep recording active.",
            "Une valeur plus basse augmente la sensibilité. Niveau numérique, non étalonné ; un bruit continu peut prolonger la vidéo."},
        {"授予麦克风权限", "Allow microphone access", "Autoriser le microphone"},
        {"● 正在录像：运动或声音", "● Recording: motion or sound", "● Enregistrement : mouvement ou son"},
        {"监控中 · 等待运动或声音", "Monitoring · Waiting for motion or sound",
            "Surveillance · En attente de mouvement ou de son"}
    };
    /**
     * Maps each Chinese key to its whole row rather than to a single translation, so one lookup
     * serves both target languages and t picks the column afterwards. It is filled once during
     * class initialization, and within this class it is only read after that.
     */
    private static final Map<String, String[]> TABLE = new HashMap<>();
    static {
        // The loop reads ROWS, and static initializers run in textual order, so the ROWS
        // declaration must stay above this block for the array to exist when the loop runs.
        for (String[] row : ROWS) {
            // put replaces an earlier mapping for an equal key. If two rows ever shared the same
            // Chinese text, the row appearing later in ROWS would be the one t returns, and the
            // earlier row could no longer be reached by lookup.
            TABLE.put(row[0], row);
        }
    }

    /**
     * Shared by all threads and callers. volatile makes a value written by setLanguage on one
     * thread visible to t, language and locale on other threads without locking. It starts as
     * Chinese, so any lookup made before the first setLanguage call returns its argument
     * unchanged.
     */
    private static volatile String language = "zh";

    /**
     * Accepts only the exact codes "en" and "fr". Anything else, including null, "EN" or "fr-CA",
     * selects Chinese. For example, setLanguage("EN") stores "zh" because the comparison is
     * case-sensitive, and setLanguage("fr-CA") also stores "zh" because it is not the bare code.
     */
    public static void setLanguage(String requested) {
        // equals is called on the literal rather than on requested, so a null argument simply
        // fails both tests and falls through to "zh" instead of throwing a NullPointerException.
        language = "en".equals(requested) || "fr".equals(requested) ? requested : "zh";
    }

    /**
     * Returns exactly one of "zh", "en" or "fr". The field is private, and setLanguage, its only
     * writer, normalizes its input to those three codes.
     */
    public static String language() {
        return language;
    }

    /**
     * Gives Canadian locales for English and French and mainland Chinese for the default. The
     * Locale therefore carries a region as well as the language, and region-sensitive formatting
     * such as decimal separators follows the interface choice.
     */
    public static Locale locale() {
        // French is tested first, then English, and Chinese is the fallback. Because language only
        // ever holds the three normalized codes, the fallback is reached only for "zh". For
        // example, after setLanguage("fr") the tag is "fr-CA". With that locale, String.format
        // renders the "%.1f Mo" pattern for 1.5 as "1,5 Mo", since French Canadian formatting uses
        // a comma as the decimal separator.
        String tag = "fr".equals(language) ? "fr-CA" : "en".equals(language) ? "en-CA" : "zh-CN";
        // Builds a new Locale from the fixed tag on every call rather than caching one. A language
        // change made through setLanguage is therefore reflected on the very next call.
        return Locale.forLanguageTag(tag);
    }

    /**
     * Returns the display text for a Chinese key in the current language. With language "fr",
     * t("取消") finds the row {"取消", "Cancel", "Annuler"} and returns row[2], "Annuler". With "en"
     * it returns row[1], "Cancel". With "zh" it returns "取消" without consulting the map.
     */
    public static String t(String zh) {
        // Both cases return before the map is touched. A null argument therefore comes back as
        // null in every language, and in Chinese mode no lookup is done at all.
        if (zh == null || "zh".equals(language)) {
            return zh;
        }
        // The key is matched exactly as given, so a string built by concatenation or formatting
        // before the call will only be found if the result equals a first-column entry character
        // for character.
        String[] row = TABLE.get(zh);
        // A miss is not treated as an error. Text with no row is shown in its Chinese form, so a
        // missing translation degrades to Chinese instead of failing or showing an empty label.
        if (row == null) {
            return zh;
        }
        // Any language other than French reaches this point only as "en", because setLanguage
        // reduces every input to zh, en or fr and the zh case has already returned. This makes
        // index 1 the English column, and a new language would need its own branch here as well as
        // a new column in ROWS.
        return "fr".equals(language) ? row[2] : row[1];
    }

    /** Raw access to the translation table. */
    static String[][] catalog() {
        // Returns the same ROWS array, not a copy, and TABLE holds these same row arrays. Changing
        // an English or French entry through it would change what t returns, while changing a
        // Chinese entry would not rekey TABLE, so the old key would still match. The method is
        // package-private, so only code in com.raldatia.app can call it.
        return ROWS;
    }
}
