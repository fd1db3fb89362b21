/*
 * Enumerates SNS apps that have fixed share icons. Each constant carries its package name, two
 * analytics strings, an icon resource and optional tap-measurement IDs; only LINEPLAY also has a
 * minimum version and an intent action. Static initialization builds a package-to-icon map, then
 * calls refresh, which picks the image and video app orders for the current country from the two
 * priority tables. Lookups by package name search those current lists, and each later refresh
 * re-reads the country and replaces both lists.
 */
package com.welsatra.camera.open.share.model;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.resource.net.SuffixedUrlBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 定形アイコンのSNSアプリを表す列挙型.<br>
 */
public enum FixedShareableSNS {

	VK("com.vkontakte.android","stv","vkbutton", R.drawable.share_vk_skin_flat),
	WECHAT("com.tencent.mm", "stc", "wechatbutton", R.drawable.share_wechat_skin_flat),
	QQ("com.tencent.mobileqq", "stc", "qqbutton", R.drawable.share_qqfriends_skin_flat),
	QZONE("com.qzone", "stc", "qzonebutton", R.drawable.share_qzone_skin_flat),
	SINA_WEIBO("com.sina.weibo", "stc", "weibobutton", R.drawable.share_sina_weibo_skin_flat),
	TENCENT_WEIBO("com.tencent.WBlog", "stc", "tencentweibobutton", R.drawable.share_tencent_weibo_skin_flat),
	FACEBOOK("com.facebook.katana", "stf", "facebookbutton", R.drawable.share_facebook_skin_flat, 1844212761, 1844212767),
	FBMESSENGER("com.facebook.orca", "stf", "fbmessengerbutton", R.drawable.share_fbmessenger_skin_flat),
	PATH("com.path", "stp", "pathbutton", R.drawable.share_path_skin_flat),
	TWITTER("com.twitter.android", "stt", "twitterbutton", R.drawable.share_twitter_skin_flat),
	INSTAGRAM("com.instagram.android", "sti", "instagrambutton", R.drawable.share_instagram_skin_flat, 1844212763, 1844212769),
	KAKAOTALK("com.kakao.talk", "stk", "kakaotalkbutton", R.drawable.share_kakao_skin_flat),
	WHATSAPP("com.whatsapp", "stw", "whatsappbutton", R.drawable.share_whatsapp_skin_flat),
	LINEPLAY("jp.naver.lineplay.android", "stn", "lineplaybutton", R.drawable.share_lineplay, "2.4.9.0.29", "jp.naver.lineplay.android.SEND", 0, 0),
	;

	/**
	 * Keyed by package name and filled from every constant, whatever the country, unlike the
	 * effective lists below.
	 */
	public static Map<String, Integer> iconResMap = new HashMap<String, Integer>();
	static {
		for(FixedShareableSNS sns: values()) {
			iconResMap.put(sns.packageName, sns.iconResourceId);
		}
	}
	/**
	 * refresh assigns both fields anew rather than adding to them, so the lists they hold
	 * afterwards are the fixed-size priority lists, not these ArrayLists.
	 */
	public static List<FixedShareableSNS> effectiveValues = new ArrayList<FixedShareableSNS>();
	public static List<FixedShareableSNS> effectiveVideoValues = new ArrayList<FixedShareableSNS>();

	static {
		refresh();
	}

	public String packageName;
	public String intentActionName;
	public String nstatArea;
	public String nstatItem;
	public int iconResourceId;
	/** 画像Shareのタップ計測のID */
	public int tuneImageEventId;
	/** 動画Shareのタップ計測のID */
	public int tuneVideoEventId;
	public String supportVersionName;

	/**
	 * Constants without a version or intent action get null for both, and zero for both tracking
	 * IDs.
	 */
	private FixedShareableSNS(String packageName, String nstatArea, String nstatItem, int iconResourceId) {
		this(packageName, nstatArea, nstatItem, iconResourceId, null, null, 0, 0);
	}

	private FixedShareableSNS(String packageName, String nstatArea, String nstatItem, int iconResourceId, int facebookImageEventId, int facebookVideoEventId) {
		this(packageName, nstatArea, nstatItem, iconResourceId, null, null, facebookImageEventId, facebookVideoEventId);
	}

	/**
	 * 厳密にSNS名を判定したい場合や、インテントアクションが指定されているSNSを利用する場合のみのコンストラクタ.<br />
	 *
	 * @param packageName アプリのパッケージ名.
	 * @param nstatArea 解析用地域名.
	 * @param nstatItem 解析用共有名.
	 * @param iconResourceId アイコンリソースID.
	 * @param supportedVersion  パッケージがサポートされているバージョン.
	 * @param intentActionName  対応するインテントアクション名.
	 * @param facebookImageEventId 画像スクリーンの計測ID.
	 * @param facebookVideoEventId ビデオスクリーンの計測ID.
	 */
	private FixedShareableSNS(String packageName, String nstatArea, String nstatItem, int iconResourceId, String supportedVersion, String intentActionName, int facebookImageEventId, int facebookVideoEventId) {
		this.supportVersionName = supportedVersion;
		this.packageName = packageName;
		this.intentActionName = intentActionName;
		this.nstatArea = nstatArea;
		this.nstatItem = nstatItem;
		this.iconResourceId = iconResourceId;
		this.tuneImageEventId = facebookImageEventId;
		this.tuneVideoEventId = facebookVideoEventId;
	}

	/**
	 * 国コードからSNS表示順を再更新します.
	 */
	public static void refresh() {
		// Both lists are chosen from the same country value read once here.
		String country = SuffixedUrlBuilder.getCountry();
		effectiveValues = CountryImageAppPriority.getPriorityList(country);
		effectiveVideoValues = CountryVideoPriority.getPriorityList(country);
	}


	/**
	 * インストールされているSNSアプリのバージョンが、サポート対象バージョンだった場合true.<br />
	 * @param version 端末にインストールされているSNSアプリのバージョン
	 * @return バージョンが一致すれば <code>true</code>
	 */
	public boolean isSupportVersion(String version) {
		try {
			// When supportVersionName is null, as for every constant except LINEPLAY, this throws
			// NullPointerException, which the catch turns into a false result.
			if (supportVersionName.equals(version)) {
				return true;
			}
			// Splitting on any non-digit turns "2.4.9.0.29" into 2, 4, 9, 0, 29. A part that is
			// empty or too large for int makes parseInt throw, and the method then returns false.
			String[] supportedVersions = supportVersionName.split("\\D");
			String[] installedVersion = version.split("\\D");

			int[] supported = new int[supportedVersions.length];
			int[] installed = new int[installedVersion.length];

			for(int i = 0; i < supportedVersions.length; i ++) {
				supported[i] = Integer.parseInt(supportedVersions[i]);
			}

			for(int i = 0; i < installedVersion.length; i ++) {
				installed[i] = Integer.parseInt(installedVersion[i]);
			}

			// Compares part by part up to the shorter length. Against the supported 2.4.9.0.29,
			// installed 2.5.0 returns true at the second part (4 < 5), and installed 2.4.8 returns
			// false at the third part. When every compared part matches, as with installed 2.4.9,
			// it returns true.
			int smaller = Math.min(supported.length, installed.length);
			for(int i = 0; i < smaller; i ++) {
				if(supported[i] > installed[i]) {
					return false;
				} else if(supported[i] < installed[i]) {
					return true;
				}
			}
			return true;
		} catch(Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * SNS列挙定数しか持っていない場合、そのSNSアプリが有効な（表示させる）パラメータかどうかチェックします.<br />
	 *
	 * @param type 共有のタイプ、画像か動画かを判定
	 * @param packageName チェックしたいSNSアプリのパッケージ名.
	 * @return 有効な場合は <code>SNS列挙定数</code> / 無効な場合は <code>null</code>.
	 */
	public static FixedShareableSNS getFixedShareableSNS(ShareType type, String packageName) {
		List<FixedShareableSNS> list;
		// Any type other than IMAGE, including null, searches the video list.
		if (type == ShareType.IMAGE) {
			list = effectiveValues;
		} else {
			list = effectiveVideoValues;
		}
		for(FixedShareableSNS sns: list) {
			// equals is called on packageName, so it must be non-null. The result is null when the
			// app is not in the current country's list, even if it is one of these constants.
			if(packageName.equals(sns.packageName)) {
				return sns;
			}
		}
		return null;
	}

	/**
	 * AppInfoのパッケージ名がこのSNSアプリのパッケージ名と一致するかどうかを返します.<br />
	 *
	 * @param info チェックしたいアプリの情報.
	 * @return 一致する場合は <code>true</code>.
	 */
	public boolean isEquals(AppInfo info) {
		// Both info and its packageName must be non-null.
		return info.packageName.equals(packageName);
	}

	/**
	 * Returns a new mutable list of package names in the current image order; the video order is
	 * not consulted.
	 */
	public static ArrayList<String> getListOfFixedShareableSNS() {
		ArrayList<String> list = new ArrayList<String>();
		for (FixedShareableSNS fixedShareableSNS : effectiveValues) {
			list.add(fixedShareableSNS.packageName);
		}
		return list;
	}

}
