/*
 * Builds a drop-down option list whose layout and fixed titles are chosen by the constructor's
 * type: 0 for image categories, 1 for deletion-time order, anything else for size order. The inner
 * adapter draws each title and highlights the row whose position equals selectType. A tap stores
 * that position, redraws the list and passes the index and its title to the PopListener registered
 * through listenerDelegate, while receive_data_list changes the highlight from outside without
 * calling the listener.
 */
package com.example.kj.fsimagerecover.view;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kj.fsimagerecover.R;

public class Pop_Table extends LinearLayout {

    private ListView listView;
    private Integer top_index=0;
    private PopListAdapter popAdapter=new PopListAdapter();
    /**
     * Position of the highlighted row; it starts at 0, so the first title is marked before any
     * tap.
     */
    private int selectType=0;
    private PopListener listener;
    private String [] titleArrays;
    private LinearLayout listline;
    public Pop_Table(Context context,Integer type) {
        super(context);
        // Each branch inflates a different layout into this view and looks up its own ListView id;
        // any type other than 0 or 1 falls to the size-order branch.
        if (type==0){//图片分类
            LayoutInflater factory=LayoutInflater.from(context);
            View view=factory.inflate(R.layout.list_pop,this);
            listView=(ListView)view.findViewById(R.id.list_id_popview);
             titleArrays=new String[]{"全部图片","手机相册","微信图片","QQ图片","其他图片"};
        }else if (type==1){//排序
            LayoutInflater factory=LayoutInflater.from(context);
            View view=factory.inflate(R.layout.list_pop2,this);
            listView=(ListView)view.findViewById(R.id.list_id_popview2);
            titleArrays=new String[]{"删除时间","最近删除","最早删除"};
        }else {
            LayoutInflater factory=LayoutInflater.from(context);
            View view=factory.inflate(R.layout.list_pop3,this);
            listView=(ListView)view.findViewById(R.id.list_id_popview3);
            titleArrays=new String[]{"图片大小","图片从大到小","图片从小到大"};
        }
        listView.setAdapter(popAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                selectType=position;
                popAdapter.notifyDataSetChanged();
                // listenerDelegate must have been called before the first tap, because listener is
                // used here without a null check.
                listener.touchIndex(position,titleArrays[position]);
            }
        });
    }
    public void listenerDelegate(PopListener listener){
        this.listener=listener;
    }
    /**
     * Sets the highlight from outside and redraws; a row is marked only if the value is a position
     * within titleArrays, and the listener is not notified.
     */
    public void receive_data_list(Integer type){
        selectType=type;
        popAdapter.notifyDataSetChanged();
    }
    class PopListAdapter extends BaseAdapter{

        @Override
        public int getCount() {
            return titleArrays.length;
        }

        @Override
        public Object getItem(int position) {
            // The position itself serves as the item; getView reads the titles straight from
            // titleArrays.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View popview= LayoutInflater.from(getContext()).inflate(R.layout.list_pop_cell,null);
            TextView textview=(TextView)popview.findViewById(R.id.pop_text);
            ImageView imageView=(ImageView)popview.findViewById(R.id.pop_img);
            Resources resources =getResources();
            textview.setText(titleArrays[position]);
            // The selected row gets the highlight background, blue text and the check image; every
            // other row gets white, black text and resource 0, which clears any image left on the
            // cell.
            if (selectType==position){
                popview.setBackgroundResource(R.color.pop_selecter_color);
                textview.setTextColor(resources.getColor(R.color.index_main_blue_color));
                imageView.setImageResource(R.mipmap.pop_selected);
          }else{
                popview.setBackgroundResource(R.color.white);
                textview.setTextColor(resources.getColor(android.R.color.black));
                imageView.setImageResource(0);
            }
            return popview;
        }
    }
    /**
     * Receives the tapped position and the title at that position.
     */
    public interface PopListener{
        void touchIndex(Integer index,String indexName);
    }
}
