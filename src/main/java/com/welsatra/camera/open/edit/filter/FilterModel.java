/*
 * Defines the app's catalogue of photo filters as enum constants. Each constant is built by
 * chaining setters on a private Builder, and the enum constructor copies those values into its
 * fields. The constructor also draws a starting variant for filters marked random. The static
 * lookups build (by numeric id) and findByNStat (by stat name) scan values() in declaration order.
 * Because each constant is a single shared instance, opacity and curRandomParam are global mutable
 * state: setting them through one reference changes them for every user of that filter.
 */
package com.welsatra.camera.open.edit.filter;

import static com.linecorp.b612.android.filter.oasis.FilterOasisList.FilterType.*;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.attribute.VersionAwareType;
import com.welsatra.camera.open.common.util.RandomUtil;
import com.linecorp.b612.android.filter.oasis.FilterOasisList;
import com.linecorp.b612.android.filter.oasis.FilterOasisParam;

import jp.naver.android.common.exception.AssertException;

/**
 * Every constant calls id, nStatName, defaultRandomWeight and category on its Builder. Other
 * settings are set only where they differ from the Builder defaults: opacity 100%, versionCode 0,
 * not random. Declaration order is the order values() returns, so it decides which constant build
 * and findByNStat find first. The constants are grouped so each FilterCategory appears in one run.
 */
public enum FilterModel implements VersionAwareType {

	/**
	 * original
	 */
	ORIGINAL(new Builder(_FILTER_None,
			R.string.filter_original, R.drawable.filter_thumb_original)
			.id(0)
			.nStatName("original")
			.defaultRandomWeight(10.0f)
			.category(FilterCategory.NONE)
	),

	/**
	 * clear
	 */
	CLEAR(new Builder(_FILTER_Clear,
			R.string.filter_clear, R.drawable.filter_thumb_clear)
			.id(18)
			.nStatName("clear")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.COOL)
	),

	/**
	 * fairy tale
	 */
	FAIRY_TALE(new Builder(_FILTER_FairyTale,
			R.string.filter_fairyTale, R.drawable.filter_thumb_fairytale)
			.id(8)
			.nStatName("fairytale")
			.defaultRandomWeight(10.0f)
			.category(FilterCategory.COOL)
	),



	/**
	 * _FILTER_Tropical
	 */
	TROPICAL(new Builder(_FILTER_Tropical,
			R.string.filter_tropical, R.drawable.filter_thumb_tropical)
			.id(70)
			.nStatName("tropical")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.COOL)
			.versionCode(132) // 132
	),

	/**
	 * _FILTER_Fresh
	 */
	FRESH(new Builder(_FILTER_Fresh,
			R.string.filter_fresh, R.drawable.filter_thumb_fresh)
			.id(71)
			.nStatName("fresh")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.COOL)
			.versionCode(132) // 132
	),


	/**
	 * _FILTER_BlueHawaii
	 */
	BLUE_HAWAII(new Builder(_FILTER_BlueHawaii,
			R.string.filter_bluehawaii, R.drawable.filter_thumb_bluehawaii)
			.id(72)
			.nStatName("bluehawaii")
			.defaultRandomWeight(10.0f)
			.category(FilterCategory.COOL)
			.versionCode(132) // 132
	),


	/**
	 * _FILTER_Hawaiian
	 */
	HAWAIIAN(new Builder(_FILTER_Hawaiian,
			R.string.filter_hawaiian, R.drawable.filter_thumb_hawaiian)
			.id(73)
			.nStatName("hawaiian")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.COOL)
			.versionCode(132) // 132
	),

	/**
	 * star
	 */
	STAR(new Builder(_FILTER_Star,
			R.string.filter_star, R.drawable.filter_thumb_stars)
			.id(2)
			.nStatName("stars")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.COOL)
	),

	/**
	 * natural
	 */
	NATURAL(new Builder(_FILTER_Natural,
			R.string.filter_natural, R.drawable.filter_thumb_natural)
			.id(1)
			.nStatName("natural")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.COOL)
	),


	/**
	 * _FILTER_BabyPink
	 */
	BABY_PINK(new Builder(_FILTER_BabyPink,
			R.string.filter_babypink, R.drawable.filter_thumb_babypink)
			.id(68)
			.nStatName("babypink")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.PINK)
			.versionCode(132) // 132
	),

	/**
	 * _FILTER_Cosmos
	 */
	COSMOS(new Builder(_FILTER_Cosmos,
			R.string.filter_cosmos, R.drawable.filter_thumb_cosmos)
			.id(69)
			.nStatName("cosmos")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.PINK)
			.versionCode(132) // 132
	),


	/**
	 * _FILTER_Violet
	 */
	VIOLET(new Builder(_FILTER_Violet,
			R.string.filter_violet, R.drawable.filter_thumb_violet)
			.id(83)
			.nStatName("violet")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.PINK)
			.versionCode(132) // 132
	),


	/**
	 * _FILTER_Blossom
	 */
	BLOSSOM(new Builder(_FILTER_Blossom,
			R.string.filter_blossom, R.drawable.filter_thumb_blossom)
			.id(82)
			.nStatName("blossom")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.PINK)
			.versionCode(132) // 132

	),

	/**
	 * _FILTER_Strawberry
	 */
	STRAWBERRY(new Builder(_FILTER_Strawberry,
			R.string.filter_strawberry, R.drawable.filter_thumb_strawberry)
			.id(74)
			.nStatName("strawberry")
			.defaultRandomWeight(10.0f)
			.category(FilterCategory.PINK)
			.versionCode(132) // 132
	),



	/**
	 * _FILTER_Lala
	 */
	LALA(new Builder(_FILTER_Lala,
			R.string.filter_lala, R.drawable.filter_thumb_lala)
			.id(85)
			.nStatName("lala")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.PINK)
			.versionCode(132) // 132
	),


	/**
	 * beauty
	 */
	BEAUTY(new Builder(_FILTER_Beauty,
			R.string.filter_beauty, R.drawable.filter_thumb_beauty)
			.id(19)
			.nStatName("beauty")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),




	/**
	 * health
	 */
	HEALTHY(new Builder(
			_FILTER_Healthy, R.string.filter_healthy, R.drawable.filter_thumb_healthy
	)
			.id(21)
			.nStatName("healthy")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),


	/**
	 * _FILTER_Gleam
	 */
	GLEAM(new Builder(_FILTER_Gleam,
			R.string.filter_gleam, R.drawable.filter_thumb_gleam)
			.id(77)
			.nStatName("gleam")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.SELFIE)
			.versionCode(132) // 132
	),


	/**
	 * _FILTER_Fine
	 */
	FINE(new Builder(_FILTER_Fine,
			R.string.filter_fine, R.drawable.filter_thumb_fine)
			.id(79)
			.nStatName("fine")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.SELFIE)
			.versionCode(132) // 132
	),

	/**
	 * baby
	 */
	BABY(new Builder(_FILTER_Baby,
			R.string.filter_baby, R.drawable.filter_thumb_baby)
			.id(51)
			.nStatName("baby")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),

	/**
	 * aqua
	 */
	AQUA(new Builder(_FILTER_Aqua,
			R.string.filter_aqua, R.drawable.filter_thumb_aqua)
			.id(9)
			.nStatName("water")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),

	/**
	 * young
	 */
	YOUNG(new Builder(_FILTER_Young,
			R.string.filter_young, R.drawable.filter_thumb_young)
			.id(63)
			.nStatName("young")
			.versionCode(102)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),

	/**
	 * pure
	 */
	PURE(new Builder(_FILTER_Pure,
			R.string.filter_pure, R.drawable.filter_thumb_pure)
			.id(61)
			.nStatName("pure")
			.versionCode(102)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),

	/**
	 * goodbye
	 */
	GOODBYE(new Builder(_FILTER_Goodbye,
			R.string.filter_goodbye, R.drawable.filter_thumb_goodbye)
			.id(62)
			.nStatName("goodbye")
			.versionCode(102)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SELFIE)
	),

	/**
	 * apple
	 */
	APPLE(new Builder(_FILTER_Apple,
			R.string.filter_apple, R.drawable.filter_thumb_apple)
			.id(12)
			.nStatName("apple")
			.defaultRandomWeight(4.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Apple))
			.category(FilterCategory.SELFIE)
	),

	/**
	 * _FILTER_Morning
	 */
	MORNING(new Builder(_FILTER_Morning,
			R.string.filter_morning, R.drawable.filter_thumb_morning)
			.id(66)
			.nStatName("morning")
			.defaultRandomWeight(10.0f)
			.category(FilterCategory.FOOD)
			.versionCode(132) // 132
	),



	/**
	 * _FILTER_Lunch
	 */
	LUNCH(new Builder(_FILTER_Lunch,
			R.string.filter_lunch, R.drawable.filter_thumb_lunch)
			.id(67)
			.nStatName("lunch")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
			.versionCode(132) // 132
	),



	/**
	 * _FILTER_Cafe
	 */
	CAFE(new Builder(_FILTER_Cafe,
			R.string.filter_cafe, R.drawable.filter_thumb_cafe)
			.id(76)
			.nStatName("cafe")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
			.versionCode(132) // 132
	),


	/**
	 * _FILTER_Delicious
	 */
	DELICIOUS(new Builder(_FILTER_Delicious,
			R.string.filter_delicious, R.drawable.filter_thumb_delicious)
			.id(20)
			.nStatName("delicious")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
	),

	/**
	 * _FILTER_Sweet
	 */
	SWEETS(new Builder(_FILTER_Sweet,
			R.string.filter_sweets, R.drawable.filter_thumb_sweets)
			.id(23)
			.nStatName("sweets")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
	),

	/**
	 * dinner
	 */
	DINNER(new Builder(_FILTER_Dinner,
			R.string.filter_dinner, R.drawable.filter_thumb_dinner)
			.id(60)
			.versionCode(99)
			.nStatName("dinner")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
	),

	/**
	 * _FILTER_Macaroon
	 */
	MACAROON(new Builder(_FILTER_Macaroon,
			R.string.filter_macaroon, R.drawable.filter_thumb_macaroon)
			.id(75)
			.nStatName("macaroon")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
			.versionCode(132) // 132
	),

	/**
	 * kitchen
	 */
	KITCHEN(new Builder(_FILTER_Kitchen,
			R.string.filter_kitchen, R.drawable.filter_thumb_kitchen)
			.id(64)
			.nStatName("kitchen")
			.versionCode(107)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.FOOD)
	),

	/**
	 * lame
	 */
	LAME(new Builder(_FILTER_Lame,
			R.string.filter_lame, R.drawable.filter_thumb_lame)
			.id(86)
			.nStatName("lame")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * powdershiny
	 */
	POWDER_SHINY(new Builder(_FILTER_PowderShiny,
			R.string.filter_powdershiny, R.drawable.filter_thumb_powdershiny)
			.id(93)
			.nStatName("powdershiny")
			.defaultRandomWeight(10.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * shiny
	 */
	SHINY(new Builder(_FILTER_Shiny,
			R.string.filter_shiny, R.drawable.filter_thumb_shiny)
			.id(89)
			.nStatName("shiny")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * sweetshiny
	 */
	SWEET_SHINY(new Builder(_FILTER_SweetShiny,
			R.string.filter_sweetshiny, R.drawable.filter_thumb_sweetshiny)
			.id(88)
			.nStatName("sweetshiny")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * prism
	 */
	PRISM(new Builder(_FILTER_Prism,
			R.string.filter_prism, R.drawable.filter_thumb_prism)
			.id(94)
			.nStatName("prism")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * pinklame
	 */
	PINK_LAME(new Builder(_FILTER_PickLame,
			R.string.filter_pinklame, R.drawable.filter_thumb_pinklame)
			.id(92)
			.nStatName("picklame")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * pinkheart
	 */
	PINK_HEART(new Builder(_FILTER_PinkHeart,
			R.string.filter_pinkheart, R.drawable.filter_thumb_pinkheart)
			.id(91)
			.nStatName("pinkheart")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),

	/**
	 * space
	 */
	SPACE(new Builder(_FILTER_Space,
			R.string.filter_space, R.drawable.filter_thumb_space)
			.id(90)
			.nStatName("space")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.TEXTURE)
			.versionCode(132) // 132
	),


	/**
	 * sunrise
	 */
	SUNRISE(new Builder(_FILTER_Sunrise,
			R.string.filter_sunrise, R.drawable.filter_thumb_sunrise)
			.id(24)
			.nStatName("sunrise")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SCENERY)
	),

	/**
	 * sunset
	 */
	SUNSET(new Builder(_FILTER_Sunset,
			R.string.filter_sunset, R.drawable.filter_thumb_sunset)
			.id(25)
			.nStatName("sunset")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SCENERY)
	),

	/**
	 * daylight
	 */
	DAYLIGHT(new Builder(_FILTER_Daylight,
			R.string.filter_daylight, R.drawable.filter_thumb_daylight)
			.id(3)
			.nStatName("daylight")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SCENERY)
	),

	/**
	 * white cat
	 */
	WHITE_CAT(new Builder(_FILTER_Whitecat,
			R.string.filter_white_cat, R.drawable.filter_thumb_whitecat)
			.id(26)
			.nStatName("whitecat")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SCENERY)
	),

	/**
	 * black cat
	 */
	BLACK_CAT(new Builder(_FILTER_Blackcat,
			R.string.filter_black_cat, R.drawable.filter_thumb_blackcat)
			.id(52)
			.nStatName("blackcat")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SCENERY)
	),


	/**
	 * rosy
	 */
	ROSY(new Builder(_FILTER_Rosy,
			R.string.filter_rosy, R.drawable.filter_thumb_rosy)
			.id(78)
			.nStatName("rosy")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
			.versionCode(132) // 132
	),


	/**
	 * Miracle
	 */
	MIRACLE(new Builder(_FILTER_Miracle,
			R.string.filter_miracle, R.drawable.filter_thumb_miracle)
			.id(81)
			.nStatName("miracle")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
			.versionCode(132) // 132
	),

	/**
	 * Pinky
	 */
	PINKY(new Builder(_FILTER_Pinky,
			R.string.filter_pinky, R.drawable.filter_thumb_pinky)
			.id(84)
			.nStatName("pinky")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
			.versionCode(132) // 132
	),

	/**
	 * Pleasure
	 */
	PLEASURE(new Builder(_FILTER_Pleasure,
			R.string.filter_pleasure, R.drawable.filter_thumb_pleasure)
			.id(80)
			.nStatName("pleasure")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
			.versionCode(132) // 132
	),



	/**
	 * sakura
	 */
	SAKURA(new Builder(_FILTER_Sakura,
			R.string.filter_sakura, R.drawable.filter_thumb_sakura)
			.id(22)
			.nStatName("sakura")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
	),

	/**
	 * rose
	 */
	ROSE(new Builder(_FILTER_Rose,
			R.string.filter_rose, R.drawable.filter_thumb_rose)
			.id(7)
			.nStatName("rose")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
	),

	/**
	 * romance
	 */
	ROMANCE(new Builder(_FILTER_Romance,
			R.string.filter_romance, R.drawable.filter_thumb_romance)
			.id(35)
			.nStatName("romance")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
	),

	/**
	 * warm
	 */
	WARM(new Builder(_FILTER_Warm,
			R.string.filter_warm, R.drawable.filter_thumb_warm)
			.id(37)
			.nStatName("warm")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.FLOWER)
	),

	/**
	 * tender
	 */
	TENDER(new Builder(_FILTER_Tender,
			R.string.filter_tender, R.drawable.filter_thumb_tender)
			.id(34)
			.nStatName("tender")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ROMANCE)
	),

	/**
	 * latte
	 */
	LATTE(new Builder(_FILTER_Latte,
			R.string.filter_latte, R.drawable.filter_thumb_latte)
			.id(32)
			.nStatName("latte")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ROMANCE)
	),

	/**
	 * memory
	 */
	MEMORY(new Builder(_FILTER_Memory,
			R.string.filter_memory, R.drawable.filter_thumb_memory)
			.id(36)
			.nStatName("memory")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ROMANCE)
	),

	/**
	 * calm
	 */
	CALM(new Builder(_FILTER_Calm,
			R.string.filter_calm, R.drawable.filter_thumb_calm)
			.id(28)
			.nStatName("calm")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ROMANCE)
	),


	/**
	 * evergreen
	 */
	EVERGREEN(new Builder(_FILTER_Evergreen,
			R.string.filter_evergreen, R.drawable.filter_thumb_evergreen)
			.id(53)
			.nStatName("evergreen")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.NATURAL)
	),


	/**
	 * emerald
	 */
	EMERALD(new Builder(_FILTER_Emerald,
			R.string.filter_emerald, R.drawable.filter_thumb_emerald)
			.id(31)
			.nStatName("emerald")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.NATURAL)
	),


	/**
	 * toy
	 */
	TOY(new Builder(_FILTER_Toy,
			R.string.filter_toy, R.drawable.filter_thumb_toy)
			.id(33)
			.nStatName("toy")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.NATURAL)
	),

	/**
	 * maple
	 */
	MAPLE(new Builder(_FILTER_Maple,
			R.string.filter_maple, R.drawable.filter_thumb_maple)
			.id(55)
			.nStatName("maple")
			.defaultRandomWeight(4.0f)
			.versionCode(94)
			.category(FilterCategory.ANALOG)
	),

	/**
	 * lazy
	 */
	LAZY(new Builder(_FILTER_Lazy,
			R.string.filter_lazy, R.drawable.filter_thumb_lazy)
			.id(4)
			.nStatName("lazy")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.ANALOG)
	),

	/**
	 * nostalgia
	 */
	NOSTALGIA(new Builder(_FILTER_Nostalgia,
			R.string.filter_ny, R.drawable.filter_thumb_nostalgia)
			.id(27)
			.nStatName("nostalgia")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ANALOG)
	),

	/**
	 * dry
	 */
	DRY(new Builder(_FILTER_Dry,
			R.string.filter_dry, R.drawable.filter_thumb_dry)
			.id(11)
			.nStatName("dry")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.ANALOG)
	),

	/**
	 * antique
	 */
	ANTIQUE(new Builder(_FILTER_Antique,
			R.string.filter_antique, R.drawable.filter_thumb_antique)
			.id(30)
			.nStatName("antique")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.ANALOG)
	),

	/**
	 * vintage2
	 */
	VINTAGE(new Builder(_FILTER_Vintage,
			R.string.filter_vintage2, R.drawable.filter_thumb_vintage)
			.id(6)
			.nStatName("vintage2")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ANALOG)
	),


	/**
	 * ice
	 */
	ICE(new Builder(_FILTER_Ice,
			R.string.filter_ice, R.drawable.filter_thumb_ice)
			.id(5)
			.nStatName("ice")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SKY)
	),

	/**
	 * fluffy
	 */
	FLUFFY(new Builder(_FILTER_Fluffy,
			R.string.filter_fluffy, R.drawable.filter_thumb_fluffy)
			.id(10)
			.nStatName("fluffy")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.SKY)
	),

	/**
	 * cool
	 */
	COOL(new Builder(_FILTER_Cool,
			R.string.filter_cool, R.drawable.filter_thumb_cool)
			.id(38)
			.nStatName("cool")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.SKY)
	),

	/**
	 * vintage
	 */
	RETRO(new Builder(_FILTER_RETRO,
			R.string.filter_vintage, R.drawable.filter_thumb_retro)
			.id(29)
			.nStatName("vintage")
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.SKY)
	),

	/**
	 * ruby
	 */
	RUBY(new Builder(_FILTER_Ruby,
			R.string.filter_ruby, R.drawable.filter_thumb_ruby)
			.id(58)
			.nStatName("ruby")
			.defaultRandomWeight(2.0f)
			.versionCode(97)
			.category(FilterCategory.VIVID)
	),

	/**
	 * peridot
	 */
	PERIDOT(new Builder(_FILTER_Peridot,
			R.string.filter_peridot, R.drawable.filter_thumb_peridot)
			.id(57)
			.nStatName("peridot")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Peridot))
			.versionCode(97)
			.category(FilterCategory.VIVID)

	),

	/**
	 * sapphire
	 */
	SAPPHIRE(new Builder(_FILTER_Sapphire,
			R.string.filter_sapphire, R.drawable.filter_thumb_sapphire)
			.id(56)
			.nStatName("sapphire")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Sapphire))
			.versionCode(97)
			.category(FilterCategory.VIVID)
	),


	/**
	 * dreamy
	 */
	DREAMY(new Builder(_FILTER_Dreamy,
			R.string.filter_dreamy, R.drawable.filter_thumb_dreamy)
			.id(15)
			.nStatName("dreamy")
			.defaultRandomWeight(4.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Dreamy))
			.category(FilterCategory.MONOTONE)
	),

	/**
	 * grey
	 */
	GREY(new Builder(_FILTER_Grey,
			R.string.filter_grey, R.drawable.filter_thumb_grey)
			.id(16)
			.nStatName("grey")
			.defaultRandomWeight(2.0f)
			.category(FilterCategory.MONOTONE)
	),


	/**
	 * bandw
	 */
	MONO(new Builder(_FILTER_Mono,
			R.string.filter_bw, R.drawable.filter_thumb_mono)
			.id(50)
			.nStatName("bandw")
			.defaultRandomWeight(4.0f)
			.category(FilterCategory.MONOTONE)
	),

	/**
	 * bandw2
	 */
	BW(new Builder(_FILTER_BW,
			R.string.filter_bw2, R.drawable.filter_thumb_bw2)
			.id(17)
			.nStatName("bandw2")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_BW))
			.category(FilterCategory.MONOTONE)
	),

	/**
	 * sepia
	 */
	SEPIA(new Builder(_FILTER_Sepia,
			R.string.filter_Sepia, R.drawable.filter_thumb_sepia)
			.id(39)
			.nStatName("sepia")
			.defaultRandomWeight(2.0f)
			.category(FilterCategory.MONOTONE)
	),

	/**
	 * red
	 */
	RED(new Builder(_FILTER_Red,
			R.string.filter_red, R.drawable.filter_thumb_red)
			.id(13)
			.nStatName("red")
			.defaultRandomWeight(2.0f)
			.category(FilterCategory.MONOTONE)
	),


	/**
	 * rainbow
	 */
	RAINBOW(new Builder(_FILTER_Rainbow,
			R.string.filter_rainbow, R.drawable.filter_thumb_rainbow)
			.id(59)
			.versionCode(99)
			.nStatName("rainbow")
			.defaultRandomWeight(3.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Rainbow))
			.category(FilterCategory.ART)
	),


	/**
	 * BROKEN
	 */
	BROKEN(new Builder(_FILTER_Broken,
			R.string.filter_broken, R.drawable.filter_thumb_broken)
			.id(14)
			.nStatName("broken")
			.defaultRandomWeight(3.0f)
			.category(FilterCategory.ART)
	),

	/**
	 * party
	 */
	PARTY(new Builder(_FILTER_Party,
			R.string.filter_party, R.drawable.filter_thumb_party)
			.id(40)
			.nStatName("party")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Party))
			.category(FilterCategory.ART)
	),


	/**
	 * lovely
	 */
	LOVELY(new Builder(_FILTER_Lovely,
			R.string.filter_lovely, R.drawable.filter_thumb_lovely)
			.id(41)
			.nStatName("lovely")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Lovely))
			.category(FilterCategory.ART)
	),


	/**
	 * flower
	 */
	FLOWER(new Builder(_FILTER_Flower,
			R.string.filter_flower, R.drawable.filter_thumb_flower)
			.id(42)
			.nStatName("flower")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Flower))
			.category(FilterCategory.ART)
	),


	/**
	 * beam
	 */
	BEAM(new Builder(_FILTER_Beam,
			R.string.filter_beam, R.drawable.filter_thumb_beam)
			.id(43)
			.nStatName("beam")
			.defaultRandomWeight(2.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Beam))
			.category(FilterCategory.ART)
	),

	/**
	 * snow
	 */
	SNOW(new Builder(_FILTER_Snow,
			R.string.filter_snow, R.drawable.filter_thumb_snow)
			.id(44)
			.nStatName("snow")
			.defaultRandomWeight(1.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Snow))
			.category(FilterCategory.ART)
	),
	

	/**
	 * GRUNGE
	 */
	GRUNGE(new Builder(_FILTER_Grunge,
			R.string.filter_grunge, R.drawable.filter_thumb_grunge)
			.id(45)
			.nStatName("grunge")
			.defaultRandomWeight(1.0f)
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Grunge))
			.category(FilterCategory.PAPER)
	),

	/**
	 * paper
	 */
	PAPER(new Builder(_FILTER_Paper,
			R.string.filter_paper, R.drawable.filter_thumb_paper)
			.id(46)
			.nStatName("paper")
			.defaultRandomWeight(1.0f)
			.defaultOpacity(FilterOpacity.PERCENT_80)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_Paper))
			.category(FilterCategory.PAPER)
	),

	/**
	 * cartoon
	 */
	CARTOON(new Builder(_FILTER_Cartoon,
			R.string.filter_cartoon, R.drawable.filter_thumb_cartoon)
			.id(47)
			.nStatName("cartoon")
			.defaultRandomWeight(1.0f)
			.category(FilterCategory.PAPER)
	),


	/**
	 * MANGA
	 */
	MANGA(new Builder(_FILTER_MANGA,
			R.string.filter_manga, R.drawable.filter_thumb_manga)
			.id(54)
			.nStatName("comic")
			.defaultRandomWeight(4.0f)
			.isRandom(true)
			.maxRandom(FilterOasisParam.getFilterRandomCount(_FILTER_MANGA))
			.versionCode(92)
			.category(FilterCategory.PAPER)
	),

	/**
	 * negative
	 */
	NEGATIVE(new Builder(_FILTER_Negative,
			R.string.filter_negative, R.drawable.filter_thumb_negative)
			.id(48)
			.nStatName("negative")
			.defaultRandomWeight(1.0f)
			.category(FilterCategory.PAPER)
	),

	/**
	 * outline
	 */
	OUTLINE(new Builder(_FILTER_Outline,
			R.string.filter_outline, R.drawable.filter_thumb_outline)
			.id(49)
			.nStatName("outline")
			.defaultRandomWeight(1.0f)
			.category(FilterCategory.PAPER)
	);


	/**
	 * Numeric key returned by getTypeId and matched by build; ORIGINAL uses 0. It is independent
	 * of declaration order, for example CLEAR is second but has id 18.
	 */
	public final int id;
	/**
	 * Engine filter type taken from FilterOasisList, passed to the Builder constructor, and
	 * exposed through getFilterType.
	 */
	final FilterOasisList.FilterType filterType;
	public final int filterNameResId;
	/**
	 * Stat name matched exactly by findByNStat. It does not always equal the constant name: AQUA
	 * uses "water", MANGA uses "comic", PINK_LAME uses "picklame", RETRO uses "vintage", and
	 * VINTAGE uses "vintage2".
	 */
	final String nStatName;
	/**
	 * Current opacity. It is public and mutable, starts equal to defaultOpacity, and stays shared
	 * across all holders of this constant. getDefaultOpacity always returns the original value,
	 * even after this field changes.
	 */
	public int opacity;
	/**
	 * Integer produced by FilterOpacity.getValue() from the Builder's choice. It is PERCENT_100
	 * unless the constant calls defaultOpacity, for example PERCENT_80 for VIOLET or GRUNGE.
	 */
	final int defaultOpacity;
	/**
	 * True only for constants that call isRandom(true); these also call maxRandom. For any other
	 * constant, updateRandomParam does nothing and curRandomParam stays 0.
	 */
	final boolean isRandom;
	/**
	 * Number of variants for a random filter. It comes from FilterOasisParam.getFilterRandomCount
	 * when the enum is initialized. For non-random constants it keeps the Builder's default of 0.
	 */
	public final int maxRandom;
	/**
	 * Index of the variant currently chosen. It is volatile so that a write from one thread,
	 * through setCurRandomParam, build or updateRandomParam, is visible to readers on other
	 * threads. Each of those three paths overwrites it without merging.
	 */
	volatile int curRandomParam = 0;
	/**
	 * Weight copied from the Builder. Values seen here range from 1.0 (SNOW, PAPER) to 10.0
	 * (ORIGINAL, FAIRY_TALE, POWDER_SHINY). It is read through getDefaultRandomWeight.
	 */
	float defaultRandomWeight;
	/**
	 * Grouping taken from the Builder. Builder falls back to COOL, but every constant here sets it
	 * explicitly.
	 */
	final FilterCategory category;

	/**
	 * filter version code
	 */
	final int versionCode;


	/**
	 * Drawable resource for the filter's thumbnail, passed as the third argument of the Builder
	 * constructor.
	 */
	private int thumbDrawableRes;

	/**
	 * Copies every Builder value into the constant's fields and sets the current opacity to the
	 * default. It then draws an initial variant. This runs once per constant during enum class
	 * initialization.
	 */
	FilterModel(Builder builder) {
		this.id = builder.id;
		this.filterType = builder.filterType;
		this.filterNameResId = builder.filterNameResId;
		this.nStatName = builder.nStatName;
		// Converts the FilterOpacity enum to its int value once, so later reads need no lookup.
		this.defaultOpacity = builder.defaultOpacity.getValue();
		this.opacity = this.defaultOpacity;
		this.versionCode = builder.versionCode;
		this.isRandom = builder.isRandom;
		this.maxRandom = builder.maxRandom;
		this.thumbDrawableRes = builder.thumbDrawableRes;
		this.defaultRandomWeight = builder.defaultRandomWeight;
		this.category = builder.category;
		// Must stay after the isRandom and maxRandom assignments, because updateRandomParam reads
		// both fields. Passing -1 as the previous value means the first draw is not tied to any
		// existing variant.
		updateRandomParam(-1);
	}

	/**
	 * Collects a constant's settings through chained calls, each of which returns this. It is
	 * static and private, so it can only be created inside the enum's constant declarations.
	 */
	private static class Builder{

		/**
		 * Required engine filter type, fixed by the constructor. The enum copies it into its own
		 * filterType field.
		 */
		private final FilterOasisList.FilterType filterType;
		private final int filterNameResId;
		/**
		 * Defaults to 0 if id() is never called, which would collide with ORIGINAL's id in build.
		 * Every constant calls id().
		 */
		private int id;
		private int thumbDrawableRes;
		private String nStatName;
		/**
		 * Used by any constant that does not call defaultOpacity, which is most of them.
		 */
		private FilterOpacity defaultOpacity = FilterOpacity.PERCENT_100;
		/**
		 * 0 unless versionCode() is called. Examples are 92 for MANGA, 94 for MAPLE, 97 for the
		 * VIVID gems, 99, 102, 107, and 132 for many entries.
		 */
		private int versionCode = 0;
		/**
		 * Stays false unless isRandom(true) is called. The enum constructor relies on this to skip
		 * the variant draw.
		 */
		private boolean isRandom = false;
		/**
		 * Left at 0 unless maxRandom() is called. A random constant without it would fail the
		 * maxRandom > 1 assertion in updateRandomParam.
		 */
		private int maxRandom;
		private float defaultRandomWeight;
		/**
		 * Fallback category applied when category() is not called.
		 */
		private FilterCategory category = FilterCategory.COOL;

		/**
		 * Takes the three values every filter must have: engine type, name string resource, and
		 * thumbnail drawable resource. Everything else is optional.
		 */
		public Builder(FilterOasisList.FilterType filterType, final int filterNameResId,
					   final int thumbDrawableRes) {
			this.filterType = filterType;
			this.filterNameResId = filterNameResId;
			this.thumbDrawableRes = thumbDrawableRes;
		}

		/**
		 * Sets the numeric key later returned by getTypeId and matched by build.
		 */
		public Builder id(int id){
			this.id = id;
			return this;
		}

		public Builder nStatName(String nStatName){
			this.nStatName = nStatName;
			return this;
		}

		/**
		 * Overrides the PERCENT_100 default. The enum stores the chosen value's int form.
		 */
		public Builder defaultOpacity(FilterOpacity defaultOpacity){
			this.defaultOpacity = defaultOpacity;
			return this;
		}

		/**
		 * A constant that never calls this reports version 0 through getVersionCode.
		 */
		public Builder versionCode(int versionCode){
			this.versionCode = versionCode;
			return this;
		}

		public Builder isRandom(boolean isRandom){
			this.isRandom = isRandom;
			return this;
		}


		/**
		 * Callers pass FilterOasisParam.getFilterRandomCount for the same filter type given to the
		 * constructor, so the variant count matches the engine's.
		 */
		public Builder maxRandom(int maxRandom){
			this.maxRandom = maxRandom;
			return this;
		}

		public Builder defaultRandomWeight(float defaultRandomWeight){
			this.defaultRandomWeight = defaultRandomWeight;
			return this;
		}

		public Builder category(FilterCategory category){
			this.category = category;
			return this;
		}



	}

	/**
	 * Picks a new variant for a random filter, passing the current index as the previous value to
	 * RandomUtil. It does nothing for non-random filters.
	 */
	public void updateRandomParam(){
		// Reads the volatile field once and passes it along, so the draw works from the value seen
		// at the moment of the call.
		updateRandomParam(curRandomParam);
	}

	/**
	 * Shared by the public no-argument overload and the constructor, which passes -1. The result
	 * is written straight into curRandomParam.
	 */
	private void updateRandomParam(int preRandomParam){
		// Non-random filters return early, so they never hit the assertion even though their
		// maxRandom is 0.
		if(!isRandom()){
			return;
		}
		// A random filter needs at least two variants before a draw is made.
		AssertException.assertTrue(maxRandom > 1);
		// The new index is computed from the previous index and the variant count, then replaces
		// curRandomParam.
		curRandomParam = RandomUtil.getNextZeroBasedRandom(preRandomParam, maxRandom);
	}

	/**
	 * Implements VersionAwareType by exposing the numeric id. This is the same value build matches
	 * against.
	 */
	@Override
	public int getTypeId() {
		return id;
	}

	/**
	 * Returns the engine type given to the Builder constructor.
	 */
	public FilterOasisList.FilterType getFilterType() {
		return filterType;
	}


	/**
	 * Stores the index exactly as given, with no comparison against maxRandom. The write is
	 * visible on every reference to this constant.
	 */
	public void setCurRandomParam(int selectedRndParam) {
		// Replaces any value previously drawn by updateRandomParam.
		this.curRandomParam = selectedRndParam;
	}

	/**
	 * For non-random filters this stays 0 unless setCurRandomParam or build writes another value.
	 */
	public int getCurRandomParam() {
		return curRandomParam;
	}

	/**
	 * Returns the weight from the Builder. There is no setter, so it stays at the declared value.
	 */
	public float getDefaultRandomWeight() {
		return defaultRandomWeight;
	}

	/**
	 * Returns the declared default, not the mutable opacity field. For example, VIOLET returns the
	 * PERCENT_80 value even after opacity has been changed.
	 */
	public int getDefaultOpacity() {
		return defaultOpacity;
	}

	/**
	 * Returns the string resource passed to the Builder constructor.
	 */
	public int getFilterNameResourceId() {
		return filterNameResId;
	}

	/**
	 * Also used inside updateRandomParam to decide whether a draw happens.
	 */
	public boolean isRandom() {
		return isRandom;
	}

	/**
	 * Enum constants are singletons, so equals here is an identity check against ORIGINAL.
	 */
	public boolean isNotOriginal(){
		return !FilterModel.ORIGINAL.equals(this);
	}

	/**
	 * True only for the ORIGINAL constant.
	 */
	public boolean isOriginal(){
		return FilterModel.ORIGINAL.equals(this);
	}

	/**
	 * Restores a filter from a stored id and variant index, for example a saved selection. On a
	 * match it writes the variant into the shared constant and returns it. On no match it returns
	 * ORIGINAL and leaves randomParam unused.
	 */
	public static FilterModel build(int typeId, int randomParam){

		// Linear scan in declaration order. The first constant whose id matches wins.
		for(FilterModel filterModel : FilterModel.values()){
			if(filterModel.getTypeId() == typeId){
				// Overwrites the variant even for non-random filters. For example, build(16, 3)
				// returns GREY with curRandomParam set to 3.
				filterModel.setCurRandomParam(randomParam);
				return filterModel;
			}
		}
		// Unknown ids fall back to ORIGINAL rather than null, so callers always get a usable
		// filter. For example, build(999, 2) returns ORIGINAL with its variant untouched.
		return FilterModel.ORIGINAL;
	}

	/**
	 * Returns the stat name given to the Builder, which may differ from the constant name.
	 */
	public String getNStatName() {
		return nStatName;
	}

	/**
	 * Reverse lookup of nStatName using exact, case-sensitive String.equals. It returns null when
	 * nothing matches, so callers must handle null, unlike build. For example, "comic" finds
	 * MANGA, while "manga" and "Comic" both return null.
	 */
	public static FilterModel findByNStat(String nStatName){
		for(FilterModel filterModel : FilterModel.values()){
			// The constant's own name is the receiver, so a null argument simply never matches and
			// the method returns null.
			if(filterModel.nStatName.equals(nStatName)){
				return filterModel;
			}
		}
		return null;
	}

	/**
	 * Implements VersionAwareType with the Builder's value, which is 0 where versionCode was not
	 * set.
	 */
	@Override
	public int getVersionCode(){
		return versionCode;
	}

	/**
	 * Returns the thumbnail resource passed to the Builder constructor. Both paths return the same
	 * field, DINNER included.
	 */
	public int getThumbDrawableRes() {
		if(FilterModel.DINNER.equals(this)) {
			return thumbDrawableRes;
		}
		return thumbDrawableRes;
	}

	/**
	 * Returns the category set on the Builder. For example, the PINK entries run from BABY_PINK to
	 * LALA in declaration order.
	 */
	public FilterCategory getCategory() {
		return category;
	}
}
