/*
 * Lists the looks the filter code can select, each as one enum constant. A constant given a number
 * has that many random variants, and all others default to one through the no-argument
 * constructor. The list holds only data, with no behaviour.
 */
package com.linecorp.b612.android.filter.oasis;

/**
 * The filters the renderer knows. A filter with random variants (its patterns or layers) carries
 * their count; the others have a single look.
 */
public class FilterOasisList {

    /**
     * _FILTER_None is "no filter chosen yet"; _FILTER_Original is the chosen original look.
     */
    public enum FilterType {
        /**
         * Constants are told apart by identity and order. Inserting one in the middle changes the
         * ordinal() of every later constant.
         */
        _FILTER_None,
        /**
         * Unlike _FILTER_None, this is an actual choice.
         */
        _FILTER_Original,
        _FILTER_Clear,
        _FILTER_FairyTale,
        _FILTER_Tropical,
        _FILTER_Fresh,
        _FILTER_BlueHawaii,
        _FILTER_Hawaiian,
        _FILTER_Star,
        _FILTER_Natural,
        _FILTER_BabyPink,
        _FILTER_Cosmos,
        _FILTER_Violet,
        _FILTER_Blossom,
        _FILTER_Strawberry,
        _FILTER_Lala,
        _FILTER_Beauty,
        _FILTER_Gleam,
        _FILTER_Fine,
        _FILTER_Baby,
        _FILTER_Aqua,
        _FILTER_Young,
        _FILTER_Pure,
        _FILTER_Goodbye,
        /**
         * Three variants; the constants around it that take no argument have one.
         */
        _FILTER_Apple(3),
        _FILTER_Morning,
        _FILTER_Lunch,
        _FILTER_Cafe,
        _FILTER_Delicious,
        _FILTER_Sweet,
        _FILTER_Dinner,
        _FILTER_Macaroon,
        _FILTER_Kitchen,
        _FILTER_Lame,
        _FILTER_PowderShiny,
        _FILTER_Shiny,
        _FILTER_SweetShiny,
        _FILTER_Prism,
        _FILTER_PickLame,
        _FILTER_PinkHeart,
        _FILTER_Space,
        _FILTER_Sunrise,
        _FILTER_Sunset,
        _FILTER_Daylight,
        _FILTER_Whitecat,
        _FILTER_Blackcat,
        _FILTER_Rosy,
        _FILTER_Miracle,
        _FILTER_Pinky,
        _FILTER_Pleasure,
        _FILTER_Sakura,
        _FILTER_Rose,
        _FILTER_Romance,
        _FILTER_Warm,
        _FILTER_Tender,
        _FILTER_Latte,
        _FILTER_Memory,
        _FILTER_Calm,
        _FILTER_Evergreen,
        _FILTER_Emerald,
        _FILTER_Toy,
        _FILTER_Maple,
        _FILTER_Lazy,
        _FILTER_Nostalgia,
        _FILTER_Dry,
        _FILTER_Antique,
        _FILTER_Vintage,
        _FILTER_Ice,
        _FILTER_Fluffy,
        _FILTER_Cool,
        _FILTER_RETRO,
        _FILTER_Ruby,
        /**
         * _FILTER_Peridot, _FILTER_Sapphire and _FILTER_Dreamy each carry three variants.
         */
        _FILTER_Peridot(3),
        _FILTER_Sapphire(3),
        _FILTER_Dreamy(3),
        _FILTER_Grey,
        _FILTER_Mono,
        _FILTER_BW(3),
        _FILTER_Sepia,
        _FILTER_Red,
        /**
         * Four variants; the counts given in this list are only 3 or 4.
         */
        _FILTER_Rainbow(4),
        _FILTER_Broken,
        _FILTER_Party(4),
        _FILTER_Lovely(4),
        _FILTER_Flower(4),
        _FILTER_Beam(4),
        _FILTER_Snow(3),
        _FILTER_Grunge(4),
        _FILTER_Paper(4),
        _FILTER_Cartoon,
        /**
         * Three variants, like _FILTER_BW and _FILTER_Snow.
         */
        _FILTER_MANGA(3),
        _FILTER_Negative,
        _FILTER_Outline,
        /**
         * Last constant, and so the highest ordinal; it has a single look.
         */
        _FILTER_Healthy;

        /**
         * Number of variants; 1 for filters without random variants.
         */
        public final int randomCount;

        /**
         * Delegates to the one-argument constructor, so every constant without a number gets
         * randomCount = 1.
         */
        FilterType() {
            this(1);
        }

        /**
         * The value is stored as given, with no check on its range.
         */
        FilterType(int randomCount) {
            this.randomCount = randomCount;
        }
    }
}
