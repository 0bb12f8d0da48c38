/*
 * Shows categories in a GridView that can collapse to a short list ending in a "更多" entry, or
 * expand to the full list ending in a "收起" entry. setData builds both lists, gives each item a
 * background chosen to differ from its neighbours, and copies one list into mData, which the
 * adapter draws. Tapping a toggle entry swaps mData's contents in place. Taps on other items pass
 * an auth check or a decryption dialog before the listener hears of them. The configuration
 * setters only take effect on the next setData call.
 */
package com.jh.mvp.view.colorcard;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.jh.common.login.ILoginService;
import com.jh.common.login.LoginActivity;
import com.jh.mvp.R;
import com.jh.mvp.category.util.CategoryAuthManage;
import com.jh.mvp.category.view.CategoryEncryptedDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ColorCardView extends RelativeLayout {
    private GridView gridview;
    private ColorCardAdapter mAdapter;
    private List<ColorCardData> mData;
    /**
     * Holds the full list plus a trailing "收起" entry when collapsing applies; it is also the only
     * list filled when expansion is off.
     */
    private List<ColorCardData> expandDatas;
    /**
     * Holds the first packNumber minus one items plus a trailing "更多" entry. These are the same
     * item objects as in expandDatas, not copies.
     */
    private List<ColorCardData> packDatas;
    /**
     * Maps a grid position to the index into color it received, so later positions can compare
     * against their neighbours. It is never cleared, so entries persist across setData calls.
     */
    private HashMap<Integer, Integer> posToColor = new HashMap<Integer, Integer>();
    private int[] color = { R.drawable.colorcard_bg_one, R.drawable.colorcard_bg_two,
            R.drawable.colorcard_bg_three, R.drawable.colorcard_bg_four, R.drawable.colorcard_bg_five,
            R.drawable.colorcard_bg_six, R.drawable.colorcard_bg_seven, R.drawable.colorcard_bg_eight,
            R.drawable.colorcard_bg_nine, R.drawable.colorcard_bg_ten, R.drawable.colorcard_bg_eleven,
            R.drawable.colorcard_bg_twelve, R.drawable.colorcard_bg_thirteen, R.drawable.colorcard_bg_fourteen,
            R.drawable.colorcard_bg_fifteen, R.drawable.colorcard_bg_sixteen, R.drawable.colorcard_bg_seventeen,
            R.drawable.colorcard_bg_eighteen, R.drawable.colorcard_bg_nineteen, R.drawable.colorcard_bg_twenty,
            R.drawable.colorcard_bg_twentyone, R.drawable.colorcard_bg_twentytwo, R.drawable.colorcard_bg_twentythree,
            R.drawable.colorcard_bg_twentyfour, R.drawable.colorcard_bg_twentyfive, R.drawable.colorcard_bg_twentysix,
            R.drawable.colorcard_bg_twentyseven, R.drawable.colorcard_bg_twentyeight, R.drawable.colorcard_bg_twentynine,
            R.drawable.colorcard_bg_thirty };
    /**
     * 是否有展开功能
     */
    private boolean hasExpandFunction = true;
    /**
     * 默认展开更多
     */
    private boolean defaultExpand = false;
    /**
     * 收起状态显示个数
     */
    private int packNumber = 6;
    /**
     * item点击
     */
    private IItemClickListener itemClickListener;
    private Context mContext;

    public ColorCardView(Context context) {
        super(context);
        initView(context);
    }

    public ColorCardView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public ColorCardView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
    }

    /**
     * Called by every constructor. The adapter is given mData itself, so each later change is a
     * clear and addAll on that list followed by notifyDataSetChanged; assigning a new list to
     * mData would leave the adapter drawing the old one.
     */
    public void initView(Context mcontext) {
        this.mContext = mcontext;
        expandDatas = new ArrayList<ColorCardData>();
        packDatas = new ArrayList<ColorCardData>();
        mData = new ArrayList<ColorCardData>();
        gridview = (GridView) View.inflate(mcontext, R.layout.colorcardlayout, null);
        mAdapter = new ColorCardAdapter(mcontext, mData);
        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // A toggle is recognised only at the last position and by its exact name, matching
                // the adapter's arrow logic.
                if (position == mData.size() - 1 && mData.get(position).getName().equals("收起")) {
                    mData.clear();
                    mData.addAll(packDatas);
                    mAdapter.notifyDataSetChanged();
                    if(itemClickListener!=null){
                        itemClickListener.refresh();
                    }
                } else if (position == mData.size() - 1 && mData.get(position).getName().equals("更多")) {
                    mData.clear();
                    mData.addAll(expandDatas);
                    mAdapter.notifyDataSetChanged();
                    if(itemClickListener!=null){
                        itemClickListener.refresh();
                    }
                } else {
                    // Items flagged by CategoryAuthManage never reach the listener: a logged-in
                    // user gets a toast, and anyone else is sent to LoginActivity.
                    boolean isAuthStatus= CategoryAuthManage.getInstance(mContext).getCategoryAuthStatus(mData.get(position).getId());
                    if (isAuthStatus){
                        if (ILoginService.getIntance().isUserLogin()){
                            Toast.makeText(mContext, R.string.no_authority_look,Toast.LENGTH_SHORT).show();
                        }else{
                            mContext.startActivity(new Intent(mContext, LoginActivity.class));
                        }
                    }else{
                        // The listener receives the position only from onOk; position is final so
                        // this callback can capture it.
                        CategoryEncryptedDialog.getInstance(mContext).categoryDecryption(mContext, mData.get(position).getId(), new CategoryEncryptedDialog.DecryptionCallBack() {
                            @Override
                            public void onOk() {
                                if(itemClickListener!=null){
                                    itemClickListener.onItemClickListener(position);
                                }
                            }
                            @Override
                            public void onError() {

                            }
                        });
                    }
                }
            }
        });
        gridview.setAdapter(mAdapter);
        addView(gridview);
    }

    /**
     * 设置背景颜色
     * 
     */
    public int getItemBackgroundColor(int pos) {
        // This gives a random start index from 0 to 28, which the neighbour checks below push away
        // from adjacent colours.
        int index = (int) (Math.random() * 29);
        /**
         * 取左邻的值
         */
        int temp = pos - pos % 3;
        if (pos % 3 == 2)
            temp++;
        if (posToColor.containsKey(temp)) {
            int leftColorIndex = posToColor.get(temp);
            // When the two indexes are under 5 apart, the index shifts by 5 if it is at or above
            // the neighbour's, and by 10 if below. For example, with a neighbour at 10, a random
            // 12 becomes 17 and a random 8 becomes 18. Anything past 29 wraps by subtracting 29,
            // so 31 becomes 2.
            if (leftColorIndex <= index) {
                if (index - leftColorIndex < 5) {
                    index += 5;
                }
            } else {
                if (leftColorIndex - index < 5) {
                    index += 10;
                }
            }
            if (index > 29)
                index = index - 29;
        }
        /**
         * 取上邻的值
         */
        if (posToColor.containsKey(pos - 3)) {
            int aboveColorIndex = posToColor.get(pos - 3);
            if (aboveColorIndex <= index) {
                if (index - aboveColorIndex < 5) {
                    index += 5;
                }
            } else {
                if (aboveColorIndex - index < 5) {
                    index += 10;
                }
            }
            if (index > 29)
                index = index - 29;
        }
        posToColor.put(pos, index);
        return color[index];
    }

    /**
     * Rebuilds both lists with new ColorCardData objects, copying only id and name, so the
     * caller's items are left unchanged. Backgrounds are drawn at random again on each call.
     */
    public void setData(List<ColorCardData> datas) {
        expandDatas.clear();
        packDatas.clear();
        mData.clear();
        if (hasExpandFunction) {
            // Example with packNumber 6 and 10 items: packDatas gets items 0 to 4 plus "更多" (six
            // cells), and expandDatas gets all 10 plus "收起" (eleven). With 6 or fewer items, no
            // toggle is added and both lists hold the same objects.
            if (datas.size() > packNumber) {
                // 展开更多
                for (int i = 0; i < datas.size(); i++) {
                    ColorCardData dto = new ColorCardData();
                    dto.setId(datas.get(i).getId());
                    dto.setName(datas.get(i).getName());

                    dto.setBackgroundColor(getItemBackgroundColor(i));
                    // Stopping at packNumber minus one leaves room for "更多", so the collapsed grid
                    // shows exactly packNumber cells.
                    if (i < packNumber - 1) {
                        packDatas.add(dto);
                    }
                    expandDatas.add(dto);
                }
                ColorCardData dtoAddMore = new ColorCardData();
                // The toggle's id equals its name, and the adapter passes that id to the
                // encryption and auth lookups like any other.
                dtoAddMore.setId("更多");
                dtoAddMore.setName("更多");
                dtoAddMore.setBackgroundColor(R.drawable.colorcard_bg_moreandpack);
                packDatas.add(dtoAddMore);

                ColorCardData dtoAddPack = new ColorCardData();
                dtoAddPack.setId("收起");
                dtoAddPack.setName("收起");
                dtoAddPack.setBackgroundColor(R.drawable.colorcard_bg_moreandpack);
                expandDatas.add(dtoAddPack);
            } else {
                // 无展开更多
                for (int i = 0; i < datas.size(); i++) {
                    ColorCardData dto = new ColorCardData();
                    dto.setId(datas.get(i).getId());
                    dto.setName(datas.get(i).getName());
                    dto.setBackgroundColor(getItemBackgroundColor(i));
                    packDatas.add(dto);
                    expandDatas.add(dto);
                }
            }
        } else {// 无展开更多
            // Only expandDatas is filled here, so packDatas stays empty and mData must come from
            // expandDatas below.
            for (int i = 0; i < datas.size(); i++) {
                ColorCardData dto = new ColorCardData();
                dto.setId(datas.get(i).getId());
                dto.setName(datas.get(i).getName());
                dto.setBackgroundColor(getItemBackgroundColor(i));

                expandDatas.add(dto);
            }
        }
        if (hasExpandFunction) {
            if (defaultExpand) {
                mData.addAll(expandDatas);
            } else {
                mData.addAll(packDatas);
            }
        } else {
            mData.addAll(expandDatas);
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * This is read only in setData, so call it and the other setters before setData.
     */
    public void setHasExpandFunction(boolean hasExpand) {
        this.hasExpandFunction = hasExpand;
    }

    public void setDefaultExpand(boolean isExpand) {
        this.defaultExpand = isExpand;
    }

    /**
     * With a value of 1 or less, a longer list collapses to the "更多" entry alone.
     */
    public void setPackNumber(int packNumber) {
        this.packNumber = packNumber;
    }

    public void setItemClickListener(IItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public ColorCardAdapter getAdapter() {
        return mAdapter;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * onItemClickListener gets a position in the list currently shown, and refresh follows every
     * collapse or expand.
     */
    public interface IItemClickListener {
        public void onItemClickListener(int position);

        public void refresh();
    }
}
