/*
 * A fixed catalog of section layouts held in static constants: a one-cell layout, an array of nine
 * multi-cell layouts, a default index into that array and aliases for its first and last entries.
 * Layouts are built from UnitPoint corners, either the named static points or explicit UnitPoint
 * objects with coordinates from 0 to 1. Thirds are written as .33333334F and .6666667F, and
 * quarters as 0.25F, 0.5F and 0.75F. Each ITEMS entry pairs four-point cell polygons with a second
 * list that begins with the outline LT, RT, RB, LB and continues with two-point segments whose
 * ends are cell corners.
 */
package com.welsatra.camera.open.shooting.model;

import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.CENTER;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.LB;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.LT;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.MB;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.ML;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.MR;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.MT;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.RB;
import static com.welsatra.camera.open.shooting.model.SectionLayout.UnitPoint.RT;

/**
 * ITEMS is ordered by cell count. Entries 0 and 1 have two cells, split along ML-MR and along
 * MT-MB. Entries 2 and 3 have three bands, cut at 1/3 and 2/3 of the second and then of the first
 * UnitPoint coordinate. Entries 4 and 5 have one cell bounded by ML-MR or by MT-MB, plus two cells
 * that meet at CENTER. Entry 6 has four cells around CENTER. Entries 7 and 8 have four bands, cut
 * at quarters of the second and then of the first coordinate. Entry 6 has four cells but only two
 * segments, ML-MR and MT-MB, so the segment count is not always the cell count minus one.
 */
public class SectionLayoutList {

    /**
     * One section with the four corners LT, RT, RB, LB, the same points that open the second list
     * of every ITEMS entry. It uses the one-argument SectionLayout constructor, so unlike the
     * ITEMS entries it passes no segment list. It is not an element of ITEMS, so FIRST_ITEM,
     * LAST_ITEM and DEFAULT_ITEM_IDX never select it.
     */
    public static final SectionLayout SINGLE_ITEM = new SectionLayout(
            new SectionLayout.Section[]{
                    new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                            LT, RT, RB, LB
                    })
            }
    );

    // Each layout: the cell sections first, then the outer frame followed by the divider lines.
    public static final SectionLayout[] ITEMS = new SectionLayout[]{
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, RT, MR, ML
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    ML, MR, RB, LB
                            })
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{ML, MR})
                    }
            ),
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, MT, MB, LB
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    MT, RT, RB, MB
                            })
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{MT, MB})
                    }
            ),
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, RT, new SectionLayout.UnitPoint(1, .33333334F), new SectionLayout.UnitPoint(0, .33333334F)
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, .33333334F), new SectionLayout.UnitPoint(1, .33333334F),
                                    new SectionLayout.UnitPoint(1, .6666667F), new SectionLayout.UnitPoint(0, .6666667F)
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, .6666667F), new SectionLayout.UnitPoint(1, .6666667F),
                                    RB, LB
                            })
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, .33333334F), new SectionLayout.UnitPoint(1, .33333334F)
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, .6666667F), new SectionLayout.UnitPoint(1, .6666667F)
                            })
                    }
            ),
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, new SectionLayout.UnitPoint(0.33333334F, 0), new SectionLayout.UnitPoint(0.33333334F, 1), LB
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.33333334F, 0), new SectionLayout.UnitPoint(0.6666667F, 0),
                                    new SectionLayout.UnitPoint(0.6666667F, 1), new SectionLayout.UnitPoint(0.33333334F, 1)
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.6666667F, 0), RT, RB, new SectionLayout.UnitPoint(0.6666667F, 1)
                            })
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.33333334F, 0), new SectionLayout.UnitPoint(0.33333334F, 1)
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.6666667F, 0), new SectionLayout.UnitPoint(0.6666667F, 1)
                            })
                    }
            ),
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, MT, CENTER, ML
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    MT, RT, MR, CENTER
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    ML, MR, RB, LB
                            })
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{ML, MR}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{MT, CENTER})
                    }
            ),

            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, MT, MB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    MT, RT, MR, CENTER}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    CENTER, MR, RB, MB})
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{MT, MB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{MR, CENTER})
                    }
            ),
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, MT, CENTER, ML
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    MT, RT, MR, CENTER
                            }),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    ML, CENTER, MB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    CENTER, MR, RB, MB})
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{ML, MR}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{MT, MB})
                    }
            ),

            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, RT, new SectionLayout.UnitPoint(1, 0.25F), new SectionLayout.UnitPoint(0, 0.25F)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, 0.25F), new SectionLayout.UnitPoint(1, 0.25F), new SectionLayout.UnitPoint(1, 0.5F), new SectionLayout.UnitPoint(0, 0.5F)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, 0.5F), new SectionLayout.UnitPoint(1, 0.5F), new SectionLayout.UnitPoint(1, 0.75F), new SectionLayout.UnitPoint(0, 0.75F)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, 0.75F), new SectionLayout.UnitPoint(1, 0.75F), RB, LB})
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, 0.25F), new SectionLayout.UnitPoint(1, 0.25F)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, 0.5F), new SectionLayout.UnitPoint(1, 0.5F)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0, 0.75F), new SectionLayout.UnitPoint(1, 0.75F)})
                    }
            ),
            new SectionLayout(
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    LT, new SectionLayout.UnitPoint(0.25F, 0), new SectionLayout.UnitPoint(0.25F, 1), LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.25F, 0), new SectionLayout.UnitPoint(0.5F, 0), new SectionLayout.UnitPoint(0.5F, 1), new SectionLayout.UnitPoint(0.25F, 1)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.5F, 0), new SectionLayout.UnitPoint(0.75F, 0), new SectionLayout.UnitPoint(0.75F, 1), new SectionLayout.UnitPoint(0.5F, 1)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.75F, 0), RT, RB, new SectionLayout.UnitPoint(0.75F, 1)})
                    },
                    new SectionLayout.Section[]{
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{LT, RT, RB, LB}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.25F, 0), new SectionLayout.UnitPoint(0.25F, 1)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.5F, 0), new SectionLayout.UnitPoint(0.5F, 1)}),
                            new SectionLayout.Section(new SectionLayout.UnitPoint[]{
                                    new SectionLayout.UnitPoint(0.75F, 0), new SectionLayout.UnitPoint(0.75F, 1)})
                    }
            )
    };
    /**
     * Index into ITEMS, so it must stay between 0 and ITEMS.length - 1, which is 0 to 8 with nine
     * entries. Nothing here checks it, and a value outside that range throws
     * ArrayIndexOutOfBoundsException when used as ITEMS[DEFAULT_ITEM_IDX]. Index 5 is the sixth
     * entry: the cell LT, MT, MB, LB beside the two cells MT, RT, MR, CENTER and CENTER, MR, RB,
     * MB, with the segments MT-MB and MR-CENTER. Inserting, removing or reordering any entry
     * before index 5 changes which layout this picks, with no error.
     */
    public static final int DEFAULT_ITEM_IDX = 5;

    /**
     * Alias of ITEMS[0], the two-cell entry split along ML-MR. Java runs static initializers in
     * textual order and rejects a forward reference by simple name, so this field and LAST_ITEM
     * must stay below ITEMS.
     */
    public static final SectionLayout FIRST_ITEM = ITEMS[0];
    /**
     * Computed from ITEMS.length, so appending a layout moves this alias. With nine entries it is
     * ITEMS[8]: four cells cut at 0.25F, 0.5F and 0.75F of the first UnitPoint coordinate. Its
     * cells repeat each quarter literal wherever neighbours meet, so changing one occurrence
     * without the others leaves cells that no longer share an edge.
     */
    public static final SectionLayout LAST_ITEM = ITEMS[ITEMS.length - 1];

}
