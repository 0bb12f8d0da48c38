/*
 * Three static builders each return a fresh 60-entry list for the same emoji set in the same
 * order: drawable ids, string resource ids and bracketed text tokens, so one index picks one emoji
 * across all three. infalateCount derives how many full groups of 20 the drawable list holds.
 * Nothing is cached; every call allocates a new list.
 */
package com.jh.square.util;

import com.jh.square.R;

import java.util.ArrayList;

/**
 * Holds no state; all members are static and each list is rebuilt per call, so a caller may edit a
 * returned list without affecting later calls.
 */
public class EmojiData {

    /**
     * 表情id
     * @return
     */
    public static ArrayList<Integer> inflateIds(){
        // Boxed drawable ids in display order; position i holds squ_express_(i+1).
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Index 0, the same emoji as name express_1 and token [express_1] at index 0 of the other
        // lists.
        list.add(R.drawable.squ_express_1);
        list.add(R.drawable.squ_express_2);
        list.add(R.drawable.squ_express_3);
        list.add(R.drawable.squ_express_4);
        list.add(R.drawable.squ_express_5);
        list.add(R.drawable.squ_express_6);
        list.add(R.drawable.squ_express_7);
        list.add(R.drawable.squ_express_8);
        list.add(R.drawable.squ_express_9);
        list.add(R.drawable.squ_express_10);
        list.add(R.drawable.squ_express_11);
        list.add(R.drawable.squ_express_12);
        list.add(R.drawable.squ_express_13);
        list.add(R.drawable.squ_express_14);
        list.add(R.drawable.squ_express_15);
        list.add(R.drawable.squ_express_16);
        list.add(R.drawable.squ_express_17);
        list.add(R.drawable.squ_express_18);
        list.add(R.drawable.squ_express_19);
        // Entry 20 closes the first group of 20, the first unit infalateCount counts.
        list.add(R.drawable.squ_express_20);
        // Index 20 starts the second group of 20.
        list.add(R.drawable.squ_express_21);
        list.add(R.drawable.squ_express_22);
        list.add(R.drawable.squ_express_23);
        list.add(R.drawable.squ_express_24);
        list.add(R.drawable.squ_express_25);
        list.add(R.drawable.squ_express_26);
        list.add(R.drawable.squ_express_27);
        list.add(R.drawable.squ_express_28);
        list.add(R.drawable.squ_express_29);
        list.add(R.drawable.squ_express_30);
        list.add(R.drawable.squ_express_31);
        list.add(R.drawable.squ_express_32);
        list.add(R.drawable.squ_express_33);
        list.add(R.drawable.squ_express_34);
        list.add(R.drawable.squ_express_35);
        list.add(R.drawable.squ_express_36);
        list.add(R.drawable.squ_express_37);
        list.add(R.drawable.squ_express_38);
        list.add(R.drawable.squ_express_39);
        // Entry 40 ends the second group of 20.
        list.add(R.drawable.squ_express_40);
        // Index 40 starts the third and last group.
        list.add(R.drawable.squ_express_41);
        list.add(R.drawable.squ_express_42);
        list.add(R.drawable.squ_express_43);
        list.add(R.drawable.squ_express_44);
        list.add(R.drawable.squ_express_45);
        list.add(R.drawable.squ_express_46);
        list.add(R.drawable.squ_express_47);
        list.add(R.drawable.squ_express_48);
        list.add(R.drawable.squ_express_49);
        list.add(R.drawable.squ_express_50);
        list.add(R.drawable.squ_express_51);
        list.add(R.drawable.squ_express_52);
        list.add(R.drawable.squ_express_53);
        list.add(R.drawable.squ_express_54);
        list.add(R.drawable.squ_express_55);
        list.add(R.drawable.squ_express_56);
        list.add(R.drawable.squ_express_57);
        list.add(R.drawable.squ_express_58);
        list.add(R.drawable.squ_express_59);
        // Entry 60 ends the list; an entry added here needs matching ones in inflateNames and
        // inflateCharacters at the same position, or indices stop lining up.
        list.add(R.drawable.squ_express_60);

        // Size is always 60 here, which infalateCount divides by 20.
        return list;
    }

    /**
     * Counts whole groups of 20 drawables; a list of 65 would still give 3, and fewer than 20
     * gives 0.
     */
    public static int infalateCount(){
        // Builds the full 60-entry list only to read its size.
        ArrayList<Integer> inflates = inflateIds();
        int count = 0;
        if (inflates != null){
             // Integer division: 60 / 20 = 3, with any remainder dropped.
             count = inflates.size()/20;
        }
        return count;
    }

    /**
     * 表情名称
     * @return
     */
    public static ArrayList<Integer> inflateNames(){
        // String resource ids in the same order as inflateIds, so index i names the drawable at
        // index i there.
        ArrayList<Integer> list = new ArrayList<Integer>();
        // Index 0, paired with drawable squ_express_1 and token [express_1].
        list.add(R.string.express_1);
        list.add(R.string.express_2);
        list.add(R.string.express_3);
        list.add(R.string.express_4);
        list.add(R.string.express_5);
        list.add(R.string.express_6);
        list.add(R.string.express_7);
        list.add(R.string.express_8);
        list.add(R.string.express_9);
        list.add(R.string.express_10);
        list.add(R.string.express_11);
        list.add(R.string.express_12);
        list.add(R.string.express_13);
        list.add(R.string.express_14);
        list.add(R.string.express_15);
        list.add(R.string.express_16);
        list.add(R.string.express_17);
        list.add(R.string.express_18);
        list.add(R.string.express_19);
        // Entry 20, last of the first group of 20.
        list.add(R.string.express_20);
        list.add(R.string.express_21);
        list.add(R.string.express_22);
        list.add(R.string.express_23);
        list.add(R.string.express_24);
        list.add(R.string.express_25);
        list.add(R.string.express_26);
        list.add(R.string.express_27);
        list.add(R.string.express_28);
        list.add(R.string.express_29);
        list.add(R.string.express_30);
        list.add(R.string.express_31);
        list.add(R.string.express_32);
        list.add(R.string.express_33);
        list.add(R.string.express_34);
        list.add(R.string.express_35);
        list.add(R.string.express_36);
        list.add(R.string.express_37);
        list.add(R.string.express_38);
        list.add(R.string.express_39);
        // Entry 40, last of the second group of 20.
        list.add(R.string.express_40);
        list.add(R.string.express_41);
        list.add(R.string.express_42);
        list.add(R.string.express_43);
        list.add(R.string.express_44);
        list.add(R.string.express_45);
        list.add(R.string.express_46);
        list.add(R.string.express_47);
        list.add(R.string.express_48);
        list.add(R.string.express_49);
        list.add(R.string.express_50);
        list.add(R.string.express_51);
        list.add(R.string.express_52);
        list.add(R.string.express_53);
        list.add(R.string.express_54);
        list.add(R.string.express_55);
        list.add(R.string.express_56);
        list.add(R.string.express_57);
        list.add(R.string.express_58);
        list.add(R.string.express_59);
        // Entry 60; must stay aligned with the last drawable and token.
        list.add(R.string.express_60);
        // Like inflateIds, returns a new list of 60 on every call.
        return list;
    }

    /**
     * 表情字符串
     * @return
     */
    public static ArrayList<String> inflateCharacters(){
        // Literal tokens of the form [express_N], where N is the list index plus one; index 0
        // holds [express_1] and index 59 holds [express_60].
        ArrayList<String> list = new ArrayList<String>();
        // Pairs with drawable squ_express_1 and string express_1 at index 0.
        list.add("[express_1]");
        list.add("[express_2]");
        list.add("[express_3]");
        list.add("[express_4]");
        list.add("[express_5]");
        list.add("[express_6]");
        list.add("[express_7]");
        list.add("[express_8]");
        list.add("[express_9]");
        list.add("[express_10]");
        list.add("[express_11]");
        list.add("[express_12]");
        list.add("[express_13]");
        list.add("[express_14]");
        list.add("[express_15]");
        list.add("[express_16]");
        list.add("[express_17]");
        list.add("[express_18]");
        list.add("[express_19]");
        // Entry 20, end of the first group of 20.
        list.add("[express_20]");
        list.add("[express_21]");
        list.add("[express_22]");
        list.add("[express_23]");
        list.add("[express_24]");
        list.add("[express_25]");
        list.add("[express_26]");
        list.add("[express_27]");
        list.add("[express_28]");
        list.add("[express_29]");
        list.add("[express_30]");
        list.add("[express_31]");
        list.add("[express_32]");
        list.add("[express_33]");
        list.add("[express_34]");
        list.add("[express_35]");
        list.add("[express_36]");
        list.add("[express_37]");
        list.add("[express_38]");
        list.add("[express_39]");
        // Entry 40, end of the second group.
        list.add("[express_40]");
        list.add("[express_41]");
        list.add("[express_42]");
        list.add("[express_43]");
        list.add("[express_44]");
        list.add("[express_45]");
        list.add("[express_46]");
        list.add("[express_47]");
        list.add("[express_48]");
        list.add("[express_49]");
        list.add("[express_50]");
        list.add("[express_51]");
        list.add("[express_52]");
        list.add("[express_53]");
        list.add("[express_54]");
        list.add("[express_55]");
        list.add("[express_56]");
        list.add("[express_57]");
        list.add("[express_58]");
        list.add("[express_59]");
        // Index 59, the last token, matched by squ_express_60 and express_60.
        list.add("[express_60]");
        // Returns 60 strings, the same count as the two id lists.
        return list;
    }

}
