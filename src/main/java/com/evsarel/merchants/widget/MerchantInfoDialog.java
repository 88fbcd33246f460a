/*
 * Pops up a single-choice list and writes the chosen entry's text into a caller's TextView, taking
 * entries either from plain strings or from ParamDict names. All state is static, so only one
 * picker is tracked at a time: each show method closes the previous one through onDismiss. A
 * private constructor then stores the list and mode and calls MerchantSingInfoDialog, which builds
 * and shows a separate AlertDialog around a list backed by LevelAdapter. The MerchantInfoDialog
 * instance itself only supplies its inflater; the visible window is dialog.
 */
package com.evsarel.merchants.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evsarel.merchants.R;
import com.evsarel.merchants.bean.ParamDict;
import com.evsarel.merchants.util.AbstractAdapter;

import java.util.ArrayList;
import java.util.List;

public class MerchantInfoDialog extends AlertDialog {

    /**
     * Shared by all show calls; each new show overwrites these, and onDismiss closes whatever they
     * point to.
     */
    private static MerchantInfoDialog mMerchantInfoDialog;
    private static boolean isStringList = false;
    private static List<ParamDict> mParamDict = new ArrayList<ParamDict>();
    private static List<String> mStringList = new ArrayList<String>();
    private static AlertDialog dialog;
    private static TextView mSecondText;

    /**
     * Closes both the holder instance and the visible list dialog, skipping whichever reference is
     * still null.
     */
    public static void onDismiss(){
        if (mMerchantInfoDialog != null){
            mMerchantInfoDialog.dismiss();
        }
        if (dialog != null){
            dialog.dismiss();
        }
    }
    /**
     * 列表
     * @param context
     * @param textview
     * @param list
     */
    public static void showMerchantInfoDialog(Context context, TextView textview ,TextView secondTextView ,List<String> list , boolean isStringList){

       if (mMerchantInfoDialog != null){
           onDismiss();
       }

        // Reset here, then the constructor overwrites it with the isStringList argument, so the
        // argument is what takes effect.
        MerchantInfoDialog.isStringList = false;

        mMerchantInfoDialog = new MerchantInfoDialog(context,textview,secondTextView,list, isStringList);
    }

    private MerchantInfoDialog(Context context, TextView textview ,TextView secondTextView ,List<String> list , boolean isStringList){
        super(context);

        MerchantInfoDialog.isStringList = isStringList;

        mStringList = list;

        // A non-null second view gets performClick after a string pick, chaining into its own
        // click handling.
        mSecondText = secondTextView;

        MerchantSingInfoDialog(context , textview);
    }

        /**
         * 列表
         * @param context
         * @param textview
         * @param list
         */
    public static void showMerchantInfoDialog(Context context, TextView textview ,List<ParamDict> list){
        if (mMerchantInfoDialog != null){
            onDismiss();
        }
        isStringList = false;
        mMerchantInfoDialog = new MerchantInfoDialog(context,textview,list);
    }

    /**
     * isStringList stays false from the caller, so mStringList and mSecondText left over from
     * earlier calls are never read.
     */
    private MerchantInfoDialog(Context context, TextView textview ,List<ParamDict> list){
        super(context);

        mParamDict = list;
        MerchantSingInfoDialog(context , textview);
    }

    private MerchantInfoDialog(Context context, TextView textview ,List<String> list , boolean isStringList){
        super(context);

        MerchantInfoDialog.isStringList = isStringList;

        mStringList = list;

        // Cleared so a second view stored by an earlier call is not clicked.
        mSecondText = null;

        MerchantSingInfoDialog(context , textview);
    }

    public static void showMerchantInfoDialog(Context context, TextView textview ,List<String> list , boolean isStringList){
       if (mMerchantInfoDialog != null){
           onDismiss();
       }
        MerchantInfoDialog.isStringList = false;
        mMerchantInfoDialog = new MerchantInfoDialog(context,textview,list, isStringList);
    }



    /**
     * 列表
     * @param context
     */
    private void MerchantSingInfoDialog(Context context, final TextView textview){
        LayoutInflater inflater =  getLayoutInflater();
        View view = inflater.inflate(R.layout.list_layout, null);
        ListView listView = (ListView) view.findViewById(R.id.listView);
        listView.setAdapter (new LevelAdapter());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // position indexes the same list the adapter counted, chosen by the same
                // isStringList flag.
                if (isStringList){
                    textview.setText(mStringList.get(position).toString());

                    if (mSecondText != null){
                        mSecondText.performClick();
                    }
                }else{
                    textview.setText(mParamDict.get(position).getName());
                }

                // Closes only the visible dialog; mMerchantInfoDialog stays referenced until the
                // next show or onDismiss.
                dialog.dismiss();
            }
        });

        // The target view is re-enabled as the list opens, whether or not an item is later picked.
        if (textview !=null){
            textview.setEnabled(true);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setView(view);

           dialog = builder.create ();

            dialog.show();
    }

    class  LevelAdapter extends AbstractAdapter{
        /**
         * Count follows the current mode; for example, isStringList true with three strings gives
         * three rows whatever mParamDict holds.
         */
        @Override public int getCount(){ return isStringList ? mStringList.size() : mParamDict.size(); }
        @Override public View getView(int position, View convertView, ViewGroup parent){
            LayoutInflater inflater = LayoutInflater.from(getContext()) ;
            ViewHolder  holder;
            // 优化
            if (convertView == null){
                // A recycled row brings its holder in the tag, skipping inflation and lookup.
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.city_item, null) ;
                holder.tv =(TextView) convertView.findViewById(R.id.tv_city) ;
                convertView.setTag(holder);
            }else {
                holder = (ViewHolder)convertView.getTag();
            }

            if (isStringList){
                holder.tv.setText(mStringList.get(position).toString());
            }else{
                holder.tv.setText(mParamDict.get(position).getName());
            }

            holder.tv.setTextColor(getContext().getResources().getColor(R.color.back ));
            // Rows alternate backgrounds: positions 0, 2, 4 get item_double and 1, 3, 5 get
            // item_single.
            if (position % 2 != 0){
                holder.tv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.item_single));
            }else{
                holder.tv.setBackgroundDrawable(getContext().getResources().getDrawable(R.drawable.item_double));
            }

            return convertView;

        }
    }

}
