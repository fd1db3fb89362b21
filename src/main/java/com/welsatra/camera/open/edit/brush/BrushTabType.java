/*
 * Lists the brush picker tabs, and for each tab supplies its grid items to an
 * OnBrushEffectDataLoadedListener along with the first item of each group for separators. Every
 * tab except HISTORY builds its list from BrushProperties arrays and calls the listener before
 * returning. HISTORY reads saved brush names on a DatabaseAsyncTask and calls back later. To
 * rebuild the history items it collects the catalogs of all the other tabs and matches them by
 * uniqueName. The constants are singletons, so their mutable fields act as process-wide state per
 * tab.
 */
package com.welsatra.camera.open.edit.brush;

import android.view.View;

import com.welsatra.camera.open.R;
import com.welsatra.camera.open.common.db.DBContainer;
import com.welsatra.camera.open.common.db.GenericSectionType;
import com.welsatra.camera.open.common.skin.Option;
import com.welsatra.camera.open.common.skin.ResType;
import com.welsatra.camera.open.common.skin.StyleGuide;
import com.welsatra.camera.open.resource.dao.HistoryDao;
import com.welsatra.common.android.utils.helper.DatabaseAsyncTask;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public enum BrushTabType {
    HISTORY(0, R.id.history_tab) {
        @Override
        public void getBrushEffectList(final OnBrushEffectDataLoadedListener listener) {
            // The database read runs in executeDbWork, and the list is assembled in onSucceeded.
            // That makes the listener call asynchronous for this tab only.
            new DatabaseAsyncTask() {
                ArrayList<HistoryDao.HistoryDaoItem> historyNameList;

                @Override
                protected boolean executeDbWork() {
                    historyNameList = DBContainer.instance().historyDao.getBrushList();
                    return true;
                }

                @Override
                protected void onSucceeded() {
                    ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
                    ArrayList<String> nameArrayList = HistoryDao.HistoryDaoItem.getNameList(historyNameList);
                    // Returns an empty list when there are no saved names, and skips any saved
                    // name that no longer matches a catalog item.
                    List<BrushGridItem> historyList = getBrushEffectListByHistory(nameArrayList);
                    // When there is no history, the listener still receives a list, but it is
                    // empty and has no header row.
                    if (!historyList.isEmpty()) {
                        list.add(new BrushGridItem(GenericSectionType.BRUSH_HISTORY.getSectionId(), "History", 1));
                        list.addAll(historyList);
                        // This runs over the whole list, including the "History" header item added
                        // just above, not only the matched brushes.
                        for (BrushGridItem item : list) {
                            item.setBHSTPropertiesForSeeThroughType();
                        }
                    }
                    if (listener != null) {
                        listener.onBrushEffectDataLoaded(list);
                    }
                }

                @Override
                protected void onFailed() {
                }
            }.execute();
        }

        @Override
        public ArrayList<BrushGridItem> getSeparatorList() {
            // The history tab has no group separators.
            return new ArrayList<BrushGridItem>();
        }
    },

    SIMPLE(1, R.id.simple_tab) {
        @Override
        public void getBrushEffectList(OnBrushEffectDataLoadedListener listener) {
            // Arrays.asList returns views backed by the shared static arrays, so the items handed
            // to the listener are the BrushProperties objects themselves.
            List<BrushGridItem> defaultEffectList = Arrays.asList(BrushProperties.DEFAULT_BRUSH_TYPE);
            List<BrushGridItem> borderEffectList = Arrays.asList(BrushProperties.BORDER_BRUSH_TYPE);
            List<BrushGridItem> shadowEffectList = Arrays.asList(BrushProperties.SHADOW_BRUSH_TYPE);
            List<BrushGridItem> transEffectList = Arrays.asList(BrushProperties.SEE_THROUGH_BRUSH_TYPE);
            // Because these are the shared array elements, each call reapplies the see-through
            // properties to the same objects in place.
            for (BrushGridItem item : transEffectList) {
                item.setBHSTPropertiesForSeeThroughType();
            }
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.addAll(defaultEffectList);
            list.addAll(borderEffectList);
            list.addAll(shadowEffectList);
            list.addAll(transEffectList);
            if (listener != null) {
                listener.onBrushEffectDataLoaded(list);
            }
        }

        @Override
        public ArrayList<BrushGridItem> getSeparatorList() {
            // Takes element 0 of each group array in the same order the groups are concatenated in
            // getBrushEffectList. Each array must hold at least one item, or this throws.
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.add(BrushProperties.DEFAULT_BRUSH_TYPE[0]);
            list.add(BrushProperties.BORDER_BRUSH_TYPE[0]);
            list.add(BrushProperties.SHADOW_BRUSH_TYPE[0]);
            list.add(BrushProperties.SEE_THROUGH_BRUSH_TYPE[0]);
            return list;
        }
    },

    NEON(2, R.id.neon_tab) {
        @Override
        public void getBrushEffectList(OnBrushEffectDataLoadedListener listener) {
            List<BrushGridItem> beamEffectList = Arrays.asList(BrushProperties.BEAM_BRUSH_TYPE);
            List<BrushGridItem> neonEffectList = Arrays.asList(BrushProperties.NEON_BRUSH_TYPE);
            List<BrushGridItem> innerEffectList = Arrays.asList(BrushProperties.INNER_BRUSH_TYPE);
            List<BrushGridItem> inOutEffectList = Arrays.asList(BrushProperties.IN_OUT_BRUSH_TYPE);
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.addAll(beamEffectList);
            list.addAll(neonEffectList);
            list.addAll(innerEffectList);
            list.addAll(inOutEffectList);
            if (listener != null) {
                listener.onBrushEffectDataLoaded(list);
            }
        }

        @Override
        public ArrayList<BrushGridItem> getSeparatorList() {
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.add(BrushProperties.BEAM_BRUSH_TYPE[0]);
            list.add(BrushProperties.NEON_BRUSH_TYPE[0]);
            list.add(BrushProperties.INNER_BRUSH_TYPE[0]);
            list.add(BrushProperties.IN_OUT_BRUSH_TYPE[0]);
            return list;
        }

        // Adds a tab-specific style ahead of the selectable style that the default updateButton
        // applies. PATTERN does the same with its own style.
        @Override
        public void updateButton(View view) {
            ResType.IMAGE.apply(view, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.BRUSH_GNB_3_L0, StyleGuide.SELECTABLE_FG3});
        }
    },

    SPECIAL(3, R.id.special_tab) {
        @Override
        public void getBrushEffectList(OnBrushEffectDataLoadedListener listener) {
            List<BrushGridItem> glitterEffectList = Arrays.asList(BrushProperties.GLITTER_BRUSH_TYPE);
            List<BrushGridItem> dashedLineEffectList = Arrays.asList(BrushProperties.DASHED_LINE_BRUSH_TYPE);
            List<BrushGridItem> dashEffectList = Arrays.asList(BrushProperties.DASH_BRUSH_TYPE);
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.addAll(glitterEffectList);
            list.addAll(dashedLineEffectList);
            list.addAll(dashEffectList);
            if (listener != null) {
                listener.onBrushEffectDataLoaded(list);
            }
        }

        @Override
        public ArrayList<BrushGridItem> getSeparatorList() {
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.add(BrushProperties.GLITTER_BRUSH_TYPE[0]);
            list.add(BrushProperties.DASHED_LINE_BRUSH_TYPE[0]);
            list.add(BrushProperties.DASH_BRUSH_TYPE[0]);
            return list;
        }
    },

    PATTERN(4, R.id.pattern_tab) {
        @Override
        public void getBrushEffectList(OnBrushEffectDataLoadedListener listener) {
            List<BrushGridItem> pinDotEffectList = Arrays.asList(BrushProperties.PIN_DOT_BRUSH_TYPE);
            List<BrushGridItem> polkaDotEffectList = Arrays.asList(BrushProperties.POLK_DOT_BRUSH_TYPE);
            List<BrushGridItem> patternEffectList = Arrays.asList(BrushProperties.PATTERN_BRUSH_TYPE);
            List<BrushGridItem> leopardPrintEffectList = Arrays.asList(BrushProperties.LEOPARD_BRUSH_TYPE);
            List<BrushGridItem> zebraPrintEffectList = Arrays.asList(BrushProperties.ZEBRA_BRUSH_TYPE);
            List<BrushGridItem> giraffePrintEffectList = Arrays.asList(BrushProperties.GIRAFFE_BRUSH_TYPE);
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.addAll(pinDotEffectList);
            list.addAll(polkaDotEffectList);
            list.addAll(patternEffectList);
            list.addAll(leopardPrintEffectList);
            list.addAll(zebraPrintEffectList);
            list.addAll(giraffePrintEffectList);
            if (listener != null) {
                listener.onBrushEffectDataLoaded(list);
            }
        }

        @Override
        public ArrayList<BrushGridItem> getSeparatorList() {
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.add(BrushProperties.PIN_DOT_BRUSH_TYPE[0]);
            list.add(BrushProperties.POLK_DOT_BRUSH_TYPE[0]);
            list.add(BrushProperties.PATTERN_BRUSH_TYPE[0]);
            list.add(BrushProperties.LEOPARD_BRUSH_TYPE[0]);
            list.add(BrushProperties.ZEBRA_BRUSH_TYPE[0]);
            list.add(BrushProperties.GIRAFFE_BRUSH_TYPE[0]);
            return list;
        }

        @Override
        public void updateButton(View view) {
            ResType.IMAGE.apply(view, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.BRUSH_GNB_5_L0, StyleGuide.SELECTABLE_FG3});
        }
    },

    ROLL(5, R.id.roll_tab) {
        @Override
        public void getBrushEffectList(OnBrushEffectDataLoadedListener listener) {
            List<BrushGridItem> sparklesEffectList = Arrays.asList(BrushProperties.ROLLING_SPARKLES_BRUSH_TYPE);
            List<BrushGridItem> cuteEffectList = Arrays.asList(BrushProperties.ROLLING_CUTE_BRUSH_TYPE);
            List<BrushGridItem> heartEffectList = Arrays.asList(BrushProperties.ROLLING_HEART_BRUSH_TYPE);
            List<BrushGridItem> starEffectList = Arrays.asList(BrushProperties.ROLLING_STAR_BRUSH_TYPE);
            List<BrushGridItem> noteEffectList = Arrays.asList(BrushProperties.ROLLING_NOTE_BRUSH_TYPE);
            List<BrushGridItem> stepEffectList = Arrays.asList(BrushProperties.ROLLING_STEP_BRUSH_TYPE);
            List<BrushGridItem> lineEffectList = Arrays.asList(BrushProperties.ROLLING_LINE_BRUSH_TYPE);
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.addAll(sparklesEffectList);
            list.addAll(cuteEffectList);
            list.addAll(heartEffectList);
            list.addAll(starEffectList);
            list.addAll(noteEffectList);
            list.addAll(stepEffectList);
            list.addAll(lineEffectList);
            if (listener != null) {
                listener.onBrushEffectDataLoaded(list);
            }
        }

        @Override
        public ArrayList<BrushGridItem> getSeparatorList() {
            ArrayList<BrushGridItem> list = new ArrayList<BrushGridItem>();
            list.add(BrushProperties.ROLLING_SPARKLES_BRUSH_TYPE[0]);
            list.add(BrushProperties.ROLLING_CUTE_BRUSH_TYPE[0]);
            list.add(BrushProperties.ROLLING_HEART_BRUSH_TYPE[0]);
            list.add(BrushProperties.ROLLING_STAR_BRUSH_TYPE[0]);
            list.add(BrushProperties.ROLLING_NOTE_BRUSH_TYPE[0]);
            list.add(BrushProperties.ROLLING_STEP_BRUSH_TYPE[0]);
            list.add(BrushProperties.ROLLING_LINE_BRUSH_TYPE[0]);
            return list;
        }
    };

    /**
     * Receives the finished grid list. For every tab but HISTORY it is called synchronously from
     * within getBrushEffectList.
     */
    public interface OnBrushEffectDataLoadedListener {
        void onBrushEffectDataLoaded(ArrayList<BrushGridItem> brushList);
    }

    /**
     * tabIdx matches each constant's declaration position, from HISTORY at 0 to ROLL at 5.
     */
    public int tabIdx;
    public final int resId;
    /**
     * These four values are not set in this enum. Since each constant is a singleton, a value
     * written by one user is seen by every other user of that tab.
     */
    public int gridIndex;
    public int gridYPosition;
    public int stampDrawGridIndex;
    public int stampDrawGridYPosition;
    /**
     * Scratch buffer owned by the constant that calls getBrushEffectListByHistory. It is cleared
     * and refilled on each non-empty call.
     */
    private ArrayList<BrushGridItem> historyEffectList = new ArrayList<BrushGridItem>();

    BrushTabType(int tabIdx, int resId) {
        this.tabIdx = tabIdx;
        this.resId = resId;
    }

    /**
     * Delivers this tab's items through the listener, which may be null, in which case the list is
     * built and dropped.
     */
    public abstract void getBrushEffectList(OnBrushEffectDataLoadedListener listener);

    public abstract ArrayList<BrushGridItem> getSeparatorList();

    /**
     * Builds copies of catalog items in the order given by nameList. For example, names ["b","a"]
     * yield the item for "b" first, then the item for "a". A name listed twice produces two
     * copies, and a name with no match is dropped.
     */
    protected ArrayList<BrushGridItem> getBrushEffectListByHistory(ArrayList<String> nameList) {
        ArrayList<BrushGridItem> historyList = new ArrayList<BrushGridItem>();
        // Returning early skips clearing and refilling historyEffectList, so the buffer keeps
        // whatever the previous call left in it.
        if (nameList.isEmpty()) {
            return historyList;
        }
        historyEffectList.clear();
        OnBrushEffectDataLoadedListener listener = new OnBrushEffectDataLoadedListener() {
            @Override
            public void onBrushEffectDataLoaded(ArrayList<BrushGridItem> brushList) {
                historyEffectList.addAll(brushList);
            }
        };
        // These calls fill historyEffectList before the loop below only because each of these tabs
        // calls the listener synchronously. HISTORY is left out, since its delivery is
        // asynchronous.
        SIMPLE.getBrushEffectList(listener);
        NEON.getBrushEffectList(listener);
        SPECIAL.getBrushEffectList(listener);
        PATTERN.getBrushEffectList(listener);
        ROLL.getBrushEffectList(listener);

        for (String uniqueName : nameList) {
            // Stops at the first catalog item whose uniqueName matches, so if two catalog items
            // share a name, the earlier tab in the call order above wins.
            for (BrushGridItem item : historyEffectList) {
                if (item.uniqueName.equals(uniqueName)) {
                    // The item is copied before its sectionId is changed, so the shared catalog
                    // item keeps its own section.
                    BrushGridItem item_ = new BrushGridItem(item);
                    item_.sectionId = GenericSectionType.BRUSH_HISTORY.getSectionId();
                    historyList.add(item_);
                    break;
                }
            }
        }
        return historyList;
    }

    /**
     * Default styling for tabs that do not override it, which is every tab except NEON and
     * PATTERN.
     */
    public void updateButton(View view) {
        ResType.IMAGE.apply(view, Option.DEEPCOPY, new StyleGuide[]{StyleGuide.SELECTABLE_FG3});
    }
}
