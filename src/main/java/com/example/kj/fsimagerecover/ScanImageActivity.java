/*
 * Scans external storage for image files and for images embedded inside certain cache files, then
 * lists them in a four-column grid where the user can filter, sort, select and restore them. init
 * starts one SearchImageAsyn at the storage root. Each task lists one directory, adds matching
 * files to datas as type 2 items and starts a new task for each subdirectory. Files whose path
 * contains "cache.0" go to a MyRun thread instead, which cuts embedded byte ranges out as type 1
 * items and sends them through handler. A once-a-second timer closes the scan dialog after 10 s
 * with no new published item. The restore button checks membership with the server, and then
 * saveImage writes the selected items to a folder on external storage.
 */
package com.example.kj.fsimagerecover;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.svprogresshud.SVProgressHUD;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.example.kj.fsimagerecover.adapter.MyAdapter;
import com.example.kj.fsimagerecover.model.ImageData;
import com.example.kj.fsimagerecover.my_interface.OnRecyclerViewListener;
import com.example.kj.fsimagerecover.public_obj.DeviceIdUtil;
import com.example.kj.fsimagerecover.public_obj.Public_object;
import com.example.kj.fsimagerecover.view.HorizontalProgressBar;
import com.example.kj.fsimagerecover.view.MyDialog;
import com.example.kj.fsimagerecover.view.Pop_Table;
import com.example.kj.fsimagerecover.view.XRecyclerView;
import com.ixneren.base.QxqBaseActivity;
import com.ixneren.http.OnHttpCallBackListener;
import com.ixneren.http.QxqHttpUtil;
import com.ixneren.utils.QxqToastUtil;
import com.ixneren.utils.SpacesItemDecoration;
import com.umeng.analytics.MobclickAgent;
import com.zyyoona7.popup.EasyPopup;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ScanImageActivity extends QxqBaseActivity {

    /**
     * Grid of scan results. Its adapter is filled one item at a time while scanning, and with
     * whole lists when a filter or sort is picked.
     */
    XRecyclerView recyclerView;
    /**
     * Holds what the grid shows. Its positions are what choose_indexs records as strings.
     */
    MyAdapter adapter;

    // 弹出框
    private EasyPopup qqpop;
    /**
     * Each popup wraps the Pop_Table with the same number: 1 filters by deletion time and 2 sorts
     * by size. qqpop, without a number, filters by source folder.
     */
    private EasyPopup qqpop2;
    private EasyPopup qqpop3;
    private Pop_Table poptable;
    private Pop_Table poptable2;
    private Pop_Table poptable3;

    //退出返回对话框
    private MyDialog backDialog;
    private TextView back_dialog_message;
    private TextView back_btn_text;

    //扫描的返回对话框
    private MyDialog scanDialog;

    //扫描数量对话框内容
    private TextView dialog_scan_num;

    private Context mContext;
    private Button allphoto_btn, deletetime_btn, photosize_btn;
    private TextView choose_num;
    private TextView choose_all_btn;
    TextView scan_num;
    /**
     * Index last picked in each of the three popups. It is sent back to its Pop_Table before every
     * showing so the current choice is marked.
     */
    private Integer all_select = 0, delete_select = 0, photo_select = 0;

    //正在加载中对话框
    private SVProgressHUD svProgressHUD;

    //扫描结束后是否已经重新刷新过列表
    private boolean isSort = false;

    @Override
    protected int setContentViewId() {
        return R.layout.active_search_image;
    }

    @Override
    protected void initData() {
        // The application context is used for toasts, dialog inflation, analytics and Glide, so
        // none of these hold a reference to the activity.
        mContext = getApplicationContext();
    }

    @Override
    protected void initLayout() {
        svProgressHUD = new SVProgressHUD(this);

        // Seeds the idle clock read by the timer in init, so the 10 s countdown starts when the
        // layout is built and not at the epoch.
        time = System.currentTimeMillis();

        init();
    }

    private HorizontalProgressBar horizontal_progress_view;

    @Override
    protected void initListener() {
        // These views report to this activity's onClick, which dispatches on the view id.
        findViewById(R.id.back_btn).setOnClickListener(this);
        findViewById(R.id.recover_btn).setOnClickListener(this);
        findViewById(R.id.recover_ok_text).setOnClickListener(this);
        findViewById(R.id.kefu_img_id).setOnClickListener(this);

    }

    /**
     * Opens a chat through a custom-scheme URI. If no installed app handles the scheme,
     * startActivity throws, and the catch shows a toast instead of crashing.
     */
    public void joinQQ() {

        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789")));
        } catch (Exception e) {
            e.printStackTrace();
            QxqToastUtil.getInstance(mContext).showLongToast("请检查是否安装QQ");
        }
    }


    @Override
    public void onClick(View view) {
        // Restore is allowed only when at least one item is selected. Select-all toggles on the
        // button's current label text.
        switch (view.getId()) {

            case R.id.kefu_img_id:
                //咨询客服
                joinQQ();
                break;
            case R.id.back_btn:
                //返回
                showBackDialog(0);
                break;

            case R.id.recover_btn:
                //恢复

                if (AppApplication.choose_indexs.size() > 0) {
                    // The Clear mask type keeps the HUD over the screen while the membership
                    // request is in flight; onComplete dismisses it.
                    svProgressHUD.showWithStatus("加载中...", SVProgressHUD.SVProgressHUDMaskType.Clear);
                    //判断是会员还是非会员

                    String deviceId = DeviceIdUtil.getDeviceId(ScanImageActivity.this);

                    // A TreeMap keeps the keys sorted, so return_key always sees the parameters in
                    // the same order when it builds the signature.
                    TreeMap<String, String> map = new TreeMap<>();
                    map.put("device_id", deviceId);


                    // The URL is relative and is passed as is to QxqHttpUtil. The device id
                    // appears both as a plain parameter and inside the signed map.
                    String temp_url = "Charge_members?device_id=" + deviceId + "&sign=" + Public_object.return_key(map);

                    Log.i("会员url", temp_url);
                    QxqHttpUtil.getInstance().get(temp_url, new OnHttpCallBackListener() {
                        @Override
                        public void onComplete(String content) {
                            svProgressHUD.dismiss();
                            Log.i("会员信息", content);
                            try {
                                JSONObject jsonObject = new JSONObject(content);
                                // Membership is taken from the "code" field alone: the string
                                // "200" marks a member, and any other number marks a non-member.
                                Integer state = Integer.parseInt(jsonObject.getString("code"));
                                String msg = jsonObject.getString("msg");

                                if (state == 200) {
                                    AppApplication.member_deadline = true;
                                } else {
                                    AppApplication.member_deadline = false;

                                }

                                // With vivo_inline set, a non-member is sent to PayActivity with
                                // the number of selected items instead of restoring. With it
                                // clear, the restore runs whether or not the user is a member.
                                if (AppApplication.vivo_inline) {
                                    if (AppApplication.member_deadline) {
                                        saveImage();
                                    } else {
                                        Intent intent = new Intent(ScanImageActivity.this, PayActivity.class);
                                        intent.putExtra("image_size", AppApplication.choose_indexs.size());
                                        startActivity(intent);
                                    }
                                } else {
                                    saveImage();
                                }


                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(String error) {
                            // A failed request only marks the user as a non-member; nothing is
                            // saved and no screen is opened.
                            AppApplication.member_deadline = false;
                        }
                    });
                } else {
                    QxqToastUtil.getInstance(mContext).showLongToast("您没有选择需要恢复的图片!");
                }
                break;

            case R.id.recover_ok_text:
                //全选或者全不选
                final TextView button = (TextView) findViewById(R.id.recover_ok_text);
                if (button.getText().equals("全选")) {
                    button.setText("全不选");

                    button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.new_apily_selected), null, null, null);


                    // Select all adds every visible item not chosen yet. Positions are stored as
                    // strings, and choose_paths is kept in step with choose_indexs.
                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        if (!AppApplication.choose_paths.contains(adapter.getItem(i))) {
                            AppApplication.choose_indexs.add(i + "");
                            AppApplication.choose_paths.add(adapter.getItem(i));
                        }
                        // Every cell is refreshed, including ones that were already selected, so
                        // the whole grid redraws with the new marks.
                        adapter.update(i);
                    }

                } else {

                    button.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.mipmap.new_apily_unselected), null, null, null);


                    button.setText("全选");
                    // Both lists are cleared together, which keeps them the same length, as
                    // onItemClick relies on.
                    AppApplication.choose_indexs.clear();
                    AppApplication.choose_paths.clear();

                    for (int i = 0; i < adapter.getItemCount(); i++) {
                        adapter.update(i);
                    }
                }
                break;

            default:
                break;
        }
    }


    /**
     * Builds the source-folder filter. Index 0 restores the full list sorted by size, largest
     * first, and indexes 1 to 4 show a filtered copy from type_image.
     */
    private void init_qqpop() {
        poptable = new Pop_Table(ScanImageActivity.this, 0);
        poptable.receive_data_list(all_select);
        poptable.listenerDelegate(new Pop_Table.PopListener() {
            @Override
            public void touchIndex(Integer temp_select, String text) {
                all_select = temp_select;
                allphoto_btn.setText(text);
                //点击之后弹出框消失
                qqpop.dismiss();
                // Only index 0 touches datas, sorting it in place before showing it. The other
                // indexes show new lists and leave datas in scan order.
                if (temp_select == 0) {
                    //所有图片
                    sort();
                    adapter.update(datas);
                    scan_num.setText("全部图片(" + adapter.getItemCount() + "张)");
                } else if (1 == temp_select) {
                    //手机相册
                    List<ImageData> temp_datas = type_image(1);
                    adapter.update(temp_datas);
                    scan_num.setText("手机相册(" + temp_datas.size() + "张)");
                } else if (2 == temp_select) {
                    //微信
                    List<ImageData> temp_datas = type_image(2);
                    adapter.update(temp_datas);
                    scan_num.setText("微信图片(" + temp_datas.size() + "张)");

                } else if (3 == temp_select) {
                    //QQ图片
                    List<ImageData> temp_datas = type_image(3);
                    adapter.update(temp_datas);
                    scan_num.setText("QQ图片(" + temp_datas.size() + "张)");

                } else if (4 == temp_select) {
                    //其他
                    List<ImageData> temp_datas = type_image(4);
                    adapter.update(temp_datas);
                    scan_num.setText("其他图片(" + temp_datas.size() + "张)");
                }

            }
        });
        // Built once here and shown on demand by allphoto_btn. Touching outside closes it, and the
        // background dims to 50 %.
        qqpop = EasyPopup.create()
                .setContext(ScanImageActivity.this)
                .setContentView(poptable)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                //设置View的一些操作
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                    }
                })
                //设置外部区域是否可以触摸
                .setFocusAndOutsideEnable(true)
                //设置是否开启外部区域背景变暗
                .setBackgroundDimEnable(true)
                //设置背景变暗透明度
                .setDimValue(0.5f)
                //最后调用apply()方法
                .apply();
    }

    /**
     * Builds the deletion-time filter. Index 0 shows everything sorted by size, and indexes 1 and
     * 2 show the lists built by delete_type_image.
     */
    private void init_qqpop2() {
        poptable2 = new Pop_Table(ScanImageActivity.this, 1);
        poptable2.receive_data_list(delete_select);
        poptable2.listenerDelegate(new Pop_Table.PopListener() {
            @Override
            public void touchIndex(Integer temp_select, String text) {
                delete_select = temp_select;
                deletetime_btn.setText(text);
                //点击之后弹出框消失
                qqpop2.dismiss();
                // As in the source filter, only the "all" choice sorts datas in place; the other
                // choices show filtered copies.
                if (temp_select == 0) {
                    //所有图片
                    sort();
                    adapter.update(datas);
                    scan_num.setText("删除时间(" + adapter.getItemCount() + "张)");
                } else if (1 == temp_select) {
                    //最近一周
                    List<ImageData> temp_datas = delete_type_image(1);
                    adapter.update(temp_datas);
                    scan_num.setText("最近删除(" + temp_datas.size() + "张)");

                } else if (2 == temp_select) {
                    //最早时间
                    List<ImageData> temp_datas = delete_type_image(2);
                    adapter.update(temp_datas);
                    scan_num.setText("最早删除(" + temp_datas.size() + "张)");

                }

            }
        });

        qqpop2 = EasyPopup.create()
                .setContext(ScanImageActivity.this)
                .setContentView(poptable2)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                //设置View的一些操作
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                    }
                })
                //设置外部区域是否可以触摸
                .setFocusAndOutsideEnable(true)
                //设置是否开启外部区域背景变暗
                .setBackgroundDimEnable(true)
                //设置背景变暗透明度
                .setDimValue(0.5f)
                //最后调用apply()方法
                .apply();
    }

    /**
     * Builds the size-sort popup. Indexes 0 and 1 both sort largest first, and any other index
     * sorts smallest first. Both orders sort datas in place and leave scan_num unchanged.
     */
    private void init_qqpop3() {
        poptable3 = new Pop_Table(ScanImageActivity.this, 2);
        poptable3.receive_data_list(photo_select);
        poptable3.listenerDelegate(new Pop_Table.PopListener() {
            @Override
            public void touchIndex(Integer temp_select, String text) {
                photo_select = temp_select;
                photosize_btn.setText(text);
                //点击之后弹出框消失
                qqpop3.dismiss();
                if (temp_select == 0 || 1 == temp_select) {
                    sort();
                    adapter.update(datas);

                } else {
                    sort_back();
                    adapter.update(datas);

                }
            }
        });

        qqpop3 = EasyPopup.create()
                .setContext(ScanImageActivity.this)
                .setContentView(poptable3)
                .setAnimationStyle(R.style.RightTop2PopAnim)
                //设置View的一些操作
                .setOnViewListener(new EasyPopup.OnViewListener() {
                    @Override
                    public void initViews(View view, EasyPopup basePopup) {
                    }
                })
                //设置外部区域是否可以触摸
                .setFocusAndOutsideEnable(true)
                //设置是否开启外部区域背景变暗
                .setBackgroundDimEnable(true)
                //设置背景变暗透明度
                .setDimValue(0.5f)
                //最后调用apply()方法
                .apply();
    }

    /**
     * The three popups are built first because the button listeners set below show them. The scan
     * dialog is shown before the scan task starts, so dialog_scan_num exists when the first
     * progress update arrives.
     */
    private void init() {
        init_qqpop();
        init_qqpop2();
        init_qqpop3();

        allphoto_btn = (Button) findViewById(R.id.allphoto_btn);
        allphoto_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Sends the stored choice to the table before showing it, so the popup opens with
                // the last pick marked.
                poptable.receive_data_list(all_select);
                qqpop.showAtAnchorView(view, 2, 4, 0, 0);
            }
        });

        deletetime_btn = (Button) findViewById(R.id.deletetime_btn);
        deletetime_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poptable2.receive_data_list(delete_select);
                qqpop2.showAtAnchorView(view, 2, 4, 0, 0);
            }
        });

        photosize_btn = (Button) findViewById(R.id.photosize_btn);
        photosize_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                poptable3.receive_data_list(photo_select);
                qqpop3.showAtAnchorView(view, 2, 4, 0, 0);
            }
        });

        choose_num = (TextView) findViewById(R.id.choose_num);
        scan_num = (TextView) findViewById(R.id.scan_num);

        //扫描到的
        recyclerView = (XRecyclerView) findViewById(R.id.listview);
        // Four columns per row, with a 10-unit gap between cells from the decoration below.
        GridLayoutManager mLayoutManager = new GridLayoutManager(ScanImageActivity.this, 4);
        recyclerView.setLayoutManager(mLayoutManager);

        //设置item之间的间隔
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        recyclerView.addItemDecoration(decoration);
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        adapter = new MyAdapter(getApplicationContext(), new MyOnRecyclerViewListener());

        recyclerView.setAdapter(adapter);

        //展示扫描界面
        showScanDialog();

        // A daemon Timer, so its thread does not keep the process alive. It ticks every 1000 ms
        // starting at once and is cancelled in onDestroy.
        timer = new Timer(true);
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                //超过10秒没有新数据则关闭扫描对话框
                long cur_time = System.currentTimeMillis();
                // time is refreshed each time onProgressUpdate publishes an item. For example, if
                // the last item was published at 5.0 s, the first tick at or after 15.0 s closes
                // the dialog. Later ticks keep sending what 2, and isSort in handler makes only
                // the first of them reload the list.
                if (cur_time - time >= 10000) {

                    if (scanDialog != null) {
                        scanDialog.dismiss();
                        Message msg = new Message();
                        msg.what = 2;
                        handler.sendMessage(msg);
                    }

                }
            }
        };
        timer.schedule(task, 0, 1000);//立即执行，每1000ms执行一次

        // Only the root is passed in; the tree is walked by each task starting a child task per
        // subdirectory. With the platform's default serial executor for AsyncTask.execute, these
        // tasks queue and run one after another.
        SearchImageAsyn searchImageAsyn = new SearchImageAsyn();
        searchImageAsyn.execute(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    /**
     * Time, in milliseconds, of the last item published by the directory scan. It is written on
     * the UI thread and read by the timer thread.
     */
    private long time = 0;

    private Timer timer;

    /**
     * A tap toggles the selection of the item shown there. The position string and the item are
     * added or removed together, so choose_indexs and choose_paths stay the same size.
     */
    class MyOnRecyclerViewListener implements OnRecyclerViewListener {
        /**
         * Looks the tapped item up by indexOf, which uses ImageData.equals, and removes at that
         * index. Because chosen is an int, remove picks the by-position overload on both lists,
         * not the remove-by-object overload.
         */
        @Override
        public void onItemClick(final int position) {
            int chosen = AppApplication.choose_paths.indexOf(adapter.getItem(position));
            if (chosen != -1) {
                AppApplication.choose_indexs.remove(chosen);
                AppApplication.choose_paths.remove(chosen);
                adapter.update(position);
            } else {
                AppApplication.choose_indexs.add(position + "");
                AppApplication.choose_paths.add(adapter.getItem(position));
                adapter.update(position);
            }
            choose_num.setText("已选" + AppApplication.choose_indexs.size() + "张");
        }

        /**
         * A long press opens the item in ShowImageActivity with state 0 and does not change the
         * selection.
         */
        @Override
        public boolean onItemLongClick(int position) {
            Intent intent = new Intent(ScanImageActivity.this, ShowImageActivity.class);
            intent.putExtra("data", adapter.getItem(position));
            intent.putExtra("state", 0);
            startActivity(intent);
            return false;
        }
    }

    /**
     * Created as a field while the activity is built on the main thread, so handleMessage runs on
     * the main looper. what 1 carries one carved item from a MyRun thread; what 2 comes from the
     * idle timer or from a stopped scan.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                ImageData data = (ImageData) msg.obj;
                adapter.update(data);
                scan_num.setText("全部照片(" + adapter.getItemCount() + "张)");
                dialog_scan_num.setText("已经扫描到" + adapter.getItemCount() + "张");

            } else if (msg.what == 2) {

                // isSort is never reset, so the full datas list is loaded into the grid once, on
                // the first what 2, however many such messages arrive later.
                if (!isSort) {
                    isSort = true;
                    adapter.update(datas);
                }

            }
        }
    };

    /**
     * Sorts datas in place by size, largest first. For sizes 30 and 50, compare(30, 50) returns 1,
     * so 50 comes before 30. Any exception thrown while sorting is reported to analytics instead
     * of being thrown.
     */
    private void sort() {

        MobclickAgent.reportError(mContext, "排序");

        try {
            Collections.sort(datas, new Comparator<ImageData>() {
                @Override
                public int compare(ImageData o1, ImageData o2) {
                    if (o1.getSize() < o2.getSize()) {
                        return 1;
                    } else if (o1.getSize() == o2.getSize()) {
                        return 0;
                    } else {
                        return -1;
                    }
                }
            });
        } catch (Exception e) {
            MobclickAgent.reportError(mContext, e);

        }

    }

    /**
     * Same in-place sort with the order reversed: smallest size first.
     */
    private void sort_back() {
        Collections.sort(datas, new Comparator<ImageData>() {
            @Override
            public int compare(ImageData o1, ImageData o2) {
                if (o1.getSize() > o2.getSize()) {
                    return 1;
                } else if (o1.getSize() == o2.getSize()) {
                    return 0;
                } else {
                    return -1;
                }
            }
        });
    }

    //查找时间最早的数据
    private String sort_time() {
        //备份数组
        List<ImageData> newDatas = new ArrayList<>(datas);
        //排序
        Collections.sort(newDatas, new Comparator<ImageData>() {
            @Override
            public int compare(ImageData o1, ImageData o2) {

                String time_str_1 = o1.getTime();
                String time_str_2 = o2.getTime();
                //截取到后10位

                String o1_str = time_str_1.substring(0, time_str_1.length() - 3);
                String o2_str = time_str_2.substring(0, time_str_2.length() - 3);

                Log.i("o1_str", o1_str);
                Log.i("o2_str", o2_str);

                // Newer times compare as smaller, so the list runs newest to oldest, and the last
                // entry is the earliest file.
                if (Integer.valueOf(o1_str) < Integer.valueOf(o2_str)) {
                    return 1;
                } else if (Integer.valueOf(o1_str) > Integer.valueOf(o2_str)) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });

        Log.i("总和===", String.valueOf(newDatas.size()));

        // Returns the earliest item's full millisecond string. An empty list would throw here,
        // which is why delete_type_image checks that datas is not empty first.
        return newDatas.get(newDatas.size() - 1).getTime();

    }

    /**
     * Synchronized because items are added from scan task threads and MyRun threads while the UI
     * thread reads and sorts the list.
     */
    private List<ImageData> datas = Collections.synchronizedList(new ArrayList<>());

    /**
     * Returns a new list and never changes datas. Index 1 keeps .jpg or .png paths containing
     * "Pictures" or "Camera". Indexes 2 and 3 match the listed directory substrings. Index 4 keeps
     * paths containing neither "Tencent" nor "Pictures". Any other index returns an empty list.
     */
    private List<ImageData> type_image(int index) {

        List<ImageData> datas1 = new ArrayList<>();

        if (index == 1) {
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                // For a type 2 item the data is its path. For a type 1 item the data is a byte
                // array, whose toString is the array's identity string, which contains none of the
                // tested substrings. So type 1 items only appear under index 4.
                String path = imageData.getData().toString();

                //寻找路径下面到照片
                if (path.indexOf("Pictures") != -1 && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)) {
                    datas1.add(imageData);
                } else if (path.indexOf("Camera") != -1 && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)) {
                    datas1.add(imageData);
                }
            }
        } else if (index == 2) {
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();

                //寻找路径下面到照片
                if (path.indexOf("Tencent/MicroMsg") != -1 && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)) {
                    datas1.add(imageData);
                } else if (path.indexOf("Tencent/MicroMsg/sns_ad_landingpages") != -1
                        && (path.indexOf(".jpg") == -1 || path.indexOf(".png") == -1)) {
                    datas1.add(imageData);
                } else if (path.indexOf("Tencent/MicroMsg/wxacache") != -1
                        && (path.indexOf(".jpg") == -1 || path.indexOf(".png") == -1)) {
                    datas1.add(imageData);
                }
            }
        } else if (index == 3) {
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();

                //寻找路径下面到照片
                if (path.indexOf("Tencent/MobileQQ") != -1 && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)) {
                    datas1.add(imageData);
                } else if (path.indexOf("Tencent/MobileQQ/diskcache") != -1
                        && (path.indexOf(".jpg") == -1 || path.indexOf(".png") == -1)) {
                    datas1.add(imageData);
                }
            }
        } else if (index == 4) {
            for (int i = 0; i < datas.size(); i++) {
                ImageData imageData = datas.get(i);
                String path = imageData.getData().toString();

                // Under index 4, "/sdcard/DCIM/Camera/a.jpg" contains neither substring, so it is
                // kept here even though index 1 also lists it.
                if (path.indexOf("Tencent") != -1) {

                } else if (path.indexOf("Pictures") != -1) {

                } else {//将未知文件夹的图片添加进去
                    datas1.add(imageData);
                }

            }
        }

        return datas1;
    }

    /**
     * Filters by modified time in whole seconds. Index 1 keeps files changed in the last 7 days.
     * Index 2 keeps files within 604800 s (7 × 24 × 3600) of the earliest file. Any other index,
     * or index 2 with no files, returns an empty list.
     */
    private List<ImageData> delete_type_image(int index) {

        List<ImageData> new_datas = new ArrayList<>();

        if (index == 1) {

            try {

                // Formats the moment seven days ago, then parses it back to milliseconds and drops
                // three digits to get whole seconds for the comparison.
                String data = getWeekAgoTime();
                String myTimeStamp = dateToStamp(data);
                String temp_myTimeStamp = myTimeStamp.substring(0, myTimeStamp.length() - 3);
                int temp_stamp = Integer.parseInt(temp_myTimeStamp);

                for (int j = 0; j < datas.size(); j++) {
                    ImageData imageData = datas.get(j);
                    String time = imageData.getTime();
                    String temp_time = time.substring(0, time.length() - 3);
                    int temp_time_stamp = Integer.parseInt(temp_time);

                    // Strictly newer than the cutoff. An item exactly on the cutoff second is left
                    // out.
                    if (temp_time_stamp > temp_stamp) {
                        new_datas.add(imageData);
                    }

                }
            } catch (ParseException e) {
                e.printStackTrace();
            }

        } else if (index == 2 && !datas.isEmpty()) {

            // The earliest modified time among all items, in milliseconds, is taken from
            // sort_time.
            String myTimeStamp = sort_time();
            String temp_myTimeStamp = myTimeStamp.substring(0, myTimeStamp.length() - 3);
            // 604800 seconds is one week. For example, if the earliest file is at second 1000, the
            // items with seconds below 605800 are kept, including the earliest one itself.
            int temp_stamp = Integer.parseInt(temp_myTimeStamp) + 604800;
            for (int j = 0; j < datas.size(); j++) {
                ImageData imageData = datas.get(j);
                String time = imageData.getTime();
                String temp_time = time.substring(0, time.length() - 3);
                int temp_time_stamp = Integer.parseInt(temp_time);

                if (temp_time_stamp < temp_stamp) {
                    new_datas.add(imageData);
                }

            }

        }

        return new_datas;
    }


    /**
     * Goes back seven calendar days in the local time zone and formats to whole seconds, so any
     * milliseconds are lost. dateToStamp on this string therefore returns a value ending in "000".
     */
    public String getWeekAgoTime() throws ParseException {

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -7);
        return sdf.format(c.getTime());
    }

    /**
     * Each task scans a single directory, passed as params[0]. Files that pass a rule become type
     * 2 ImageData with the path as their data. Subdirectories get their own task, and "cache.0"
     * files go to MyRun. Every run returns null.
     */
    @SuppressLint("WrongThread")
    class SearchImageAsyn extends AsyncTask<String, ImageData, ImageData> {

        @Override
        protected ImageData doInBackground(String... params) {
            MobclickAgent.reportError(mContext, "async_read_image");
            try {

                // A task that starts after the user stopped the scan sends what 2 and ends, so the
                // queued child tasks drain quickly without listing anything.
                if (isStop) {
                    Message msg = new Message();
                    msg.what = 2;
                    handler.sendMessage(msg);
                    return null;
                }

                File file = new File(params[0]);

                if (file.isDirectory()) {

                    File[] files = file.listFiles();

                    // listFiles returns null when the directory cannot be read. That case is
                    // skipped, as is an empty directory.
                    if (files != null && files.length > 0) {

                        for (int i = 0; i < files.length; i++) {

                            // The stop flag is checked for every entry, so a running task stops
                            // adding items partway through a directory.
                            if (!isStop) {
                                File file2 = files[i];

                                if (files[i].isFile()) {
                                    String path = file2.getAbsolutePath();
                                    // The last-modified time is kept as a millisecond string;
                                    // other methods drop its last three digits to compare whole
                                    // seconds.
                                    String time = String.valueOf(file2.lastModified());
                                    long size = file2.length();

                                    // Such files are not added here. Each one gets its own new
                                    // thread running MyRun, which reports its items through
                                    // handler instead of publishProgress.
                                    if (path.indexOf("cache.0") != -1) { //等于-1，就是没找到这个字符串
                                        Thread thread = new Thread(new MyRun(path));
                                        thread.start();
                                    } else if (path.indexOf(".thumbnails") != -1 && path.indexOf(".thumbind") == -1 && path.indexOf(".thumbdata3") == -1
                                            && file2.exists() && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {//图片数据

                                        Log.i("thumbnails", path);
                                        // Every accepting branch requires a size of at least 10 ×
                                        // 1024 = 10240 bytes and below 8 × 1024 × 1024 = 8388608
                                        // bytes. Branches are tried in order, and the first match
                                        // adds the file once. A file that fails a branch's size
                                        // test falls through to the later branches and may end in
                                        // the final else.
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);

                                    } else if (path.indexOf("Tencent/MobileQQ") != -1
                                            && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)
                                            && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("Tencent/MobileQQ" + "数据", path);
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf("Tencent/MobileQQ/diskcache") != -1
                                            && (path.indexOf(".jpg") == -1 || path.indexOf(".png") == -1)
                                            && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("数据", path);
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf("Tencent/MicroMsg") != -1
                                            && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)
                                            && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("数据", path);
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf("Tencent/MicroMsg/sns_ad_landingpages") != -1
                                            && (path.indexOf(".jpg") == -1 || path.indexOf(".png") == -1)
                                            && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("微信图片sns_ad_landingpages", "微信图片sns_ad_landingpages");
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf("Tencent/MicroMsg/wxacache") != -1
                                            && (path.indexOf(".jpg") == -1 || path.indexOf(".png") == -1)
                                            && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("微信图片wxacache", "微信图片wxacache");
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf("Pictures") != -1
                                            && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)
                                            && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("数据", path);
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf("Camera") != -1
                                            && (path.indexOf(".jpg") != -1 || path.indexOf(".png") != -1)
                                            && file2.exists() && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else if (path.indexOf(".cnt") != -1
                                            && file2.exists() && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                        Log.i("数据", path);
                                        ImageData imageData = new ImageData(2, size, path, time);
                                        datas.add(imageData);
                                        publishProgress(imageData);
                                    } else {

                                        // The last rule accepts files whose name has no dot and is
                                        // at least 18 characters, outside the excluded
                                        // directories, and within the size window. For example, a
                                        // 19-character name without an extension passes the name
                                        // test.
                                        Log.i("其他", path);
                                        String[] names = path.split("/");
                                        String fileName = names[names.length - 1];

                                        //文件名无后缀且长度不少于18位，并排除已知的非图片目录
                                        if (fileName.indexOf(".") == -1 && fileName.length() >= 18
                                                && path.indexOf(".rocketres") == -1 && path.indexOf("qqmusic") == -1 && path.indexOf("cloudkit/offline") == -1 &&
                                                path.indexOf("emoji") == -1 && path.indexOf(".emotionsm") == -1 && path.indexOf(".preloaduni") == -1
                                                && path.indexOf("com.tencent.tmgp.sgame/cache") == -1 && path.indexOf("com.eg.android.AlipayGphone") == -1
                                                && path.indexOf("com.i8dudata.wechatrecover") == -1
                                                && path.indexOf("sns_ad_landingpages/") == -1 && path.indexOf("sina/weibo/.wbadcache/") == -1 && path.indexOf("sv_config_resource/") == -1
                                                && path.indexOf("alipay/multimedia/") == -1 && path.indexOf("video") == -1 && path.indexOf("QQSecureDownload/splash/") == -1 && path.indexOf("netease/cloudmusic/Ad/") == -1 &&
                                                path.indexOf("com.ss.android.essay.joke/offline/") == -1
                                                && file2.exists() && (size >= 10 * 1024) && (size < 8 * 1024 * 1024)) {
                                            ImageData imageData = new ImageData(2, size, path, time);
                                            datas.add(imageData);
                                            publishProgress(imageData);
                                        }

                                    }

                                } else if (files[i].isDirectory()) {
                                    // Each subdirectory gets a new task rather than a recursive
                                    // call, so the walk of the tree is spread over many tasks.
                                    SearchImageAsyn searchImageAsyn = new SearchImageAsyn();
                                    searchImageAsyn.execute(files[i].getAbsolutePath());
                                }


                            }

                        }
                    }
                }
            } catch (Exception e) {
                MobclickAgent.reportError(mContext, e);
            }
            return null;
        }

        @Override
        protected void onPostExecute(ImageData s) {
            super.onPostExecute(s);
        }

        @Override
        protected void onProgressUpdate(ImageData... values) {
            super.onProgressUpdate(values);
            if (values[0] != null) {
                time = System.currentTimeMillis();
                adapter.update(values[0]);
                scan_num.setText("全部照片(" + adapter.getItemCount() + "张)");
                dialog_scan_num.setText("已经扫描到" + adapter.getItemCount() + "张");
            }
        }
    }

    /**
     * Parses local time in "yyyy-MM-dd HH:mm:ss" form and returns epoch milliseconds as a decimal
     * string. Input that does not match the pattern throws ParseException.
     */
    public static String dateToStamp(String date) throws ParseException {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date1 = simpleDateFormat.parse(date);
        long ts = date1.getTime();
        String res = String.valueOf(ts);
        return res;
    }

    /**
     * 将毫秒时间戳转换为日期字符串
     */
    public static String stampToDate(String time) {
        // Expects a decimal millisecond string; a non-numeric string throws NumberFormatException
        // from the Long constructor.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

        String date;

        long lt = new Long(time);
        Date date2 = new Date(lt);
        date = simpleDateFormat.format(date2);
        return date;
    }

    /**
     * Reads one cache file fully into memory and looks for every place where marker matches. It
     * reads a four-byte length stored just before each match and finds the next start pair after
     * it. It then copies that many bytes from the start pair as one image. Each copy becomes a
     * type 1 item, sent to the UI through handler with what 1.
     */
    class MyRun implements Runnable {
        String path = "";

        public MyRun(String path) {
            this.path = path;
        }

        @Override
        public void run() {
            MobclickAgent.reportError(mContext, "Parameter Error 析获取图片数据");

            try {

                File file2 = new File(path);

                // readFile returns null for a non-file, an IOException or an OutOfMemoryError; in
                // each of these cases nothing is extracted.
                byte[] bytes = readFile(file2);

                if (bytes != null) {

                    //文件头
                    byte[] start = {-1, -40};

                    byte[] marker = {47, 0, 108, 0, 111, 0, 99, 0, 97, 0,
                            108, 0, 47, 0, 105, 0, 109, 0, 97, 0,
                            103, 0, 101, 0, 47, 0, 105, 0, 116, 0,
                            101, 0, 109, 0, 47};

                    List<Integer> position_temps = new ArrayList<>();
                    List<Integer> position_starts = new ArrayList<>();


                    // First pass over the whole file. It records each offset where marker matches
                    // and the length stored before it looks usable, plus the first start pair
                    // found after that offset.
                    for (int i = 0; i < bytes.length; i++) {
                        if (bytes[i] == marker[0]) {
                            boolean isPhoto = true;
                            // A match needs every in-range byte to equal marker. Positions past
                            // the end of the array are not compared.
                            for (int j = 0; j < marker.length; j++) {
                                if ((i + j) < bytes.length && bytes[i + j] != marker[j]) {
                                    isPhoto = false;
                                }
                            }
                            // i must be at least 4 so that the four length bytes before the match
                            // exist.
                            if (isPhoto && i >= 4) {
                                // bytes[i-1] is passed as the most significant byte, so the length
                                // is stored low byte first. For example, bytes i-4 to i-1 holding
                                // 00 28 00 00 give 0x2800 = 10240, which just meets the minimum
                                // below.
                                int size = getIntFromBytes(bytes[i - 1], bytes[i - 2], bytes[i - 3], bytes[i - 4]);
                                // The length must be at least 10240 bytes and no longer than the
                                // whole file before a start pair is searched for.
                                if (size >= 10 * 1024 && size <= bytes.length) {
                                    // The search for start is limited to the 10000 bytes after the
                                    // match. Only when start is found are the match and its offset
                                    // added, with the same index in position_temps and
                                    // position_starts.
                                    for (int j = i; j < 10000 + i; j++) {
                                        //判断数组越界
                                        if ((j + 1) < bytes.length) {
                                            if (bytes[j] == start[0] && bytes[j + 1] == start[1]) {
                                                position_temps.add(i);
                                                position_starts.add(j);
                                                break;
                                            }
                                        }
                                    }
                                }
                                // Jumps past the declared payload so bytes inside an image already
                                // found are not rescanned; Math.min keeps i from running past the
                                // end. A length with its top bit set reads as negative, and no
                                // jump is made.
                                if (size > 0) {
                                    i += Math.min(size, bytes.length - i);
                                }
                            }
                        }
                    }

                    // Second pass. Entry p in position_temps is paired with entry p in
                    // position_starts; both lists have the same length, since a match is kept only
                    // with its start.
                    for (int p = 0; p < position_temps.size(); p++) {

                        if (isStop) {
                            Message msg = new Message();
                            msg.what = 2;
                            handler.sendMessage(msg);
                            return;
                        }

                        byte data[];
                        int temp_position = position_temps.get(p);
                        int temp_position_2 = position_starts.get(p);
                        // The length is read again from the same four bytes as in the first pass.
                        int size = getIntFromBytes(bytes[temp_position - 1], bytes[temp_position - 2], bytes[temp_position - 3], bytes[temp_position - 4]);
                        // Skips an entry whose payload would run past the end of the file. For
                        // example, with a start at 500 and a length of 20000, a 30000-byte file
                        // passes and bytes 500 to 20499 are copied.
                        if (size < 0 || temp_position_2 < 0 || size > bytes.length - temp_position_2) {
                            continue;
                        }
                        data = new byte[size];
                        for (int i = temp_position_2; i < (temp_position_2 + size); i++) {
                            data[i - temp_position_2] = bytes[i];
                        }

                        // The stop flag is checked again after the copy, so an item copied after
                        // the user stopped is not added.
                        if (!isStop) {
                            // Every item carved from one container takes that container's modified
                            // time, so they all sort and filter together by time.
                            ImageData imageData = new ImageData(1, size, data, String.valueOf(file2.lastModified()));

                            datas.add(imageData);
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = imageData;
                            handler.sendMessage(msg);
                        }
                    }
                }
            } catch (Exception e) {
                MobclickAgent.reportError(mContext, e);
            }
        }
    }


    /**
     * 判断文件是否存在，然后输出相应的字节数据
     */
    private byte[] readFile(File f) {

        try {
            if (f.isFile()) {
                FileInputStream fis = new FileInputStream(f);
                byte[] b = new byte[1024];
                int i;
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                while ((i = fis.read(b)) != -1) {
                    bos.write(b, 0, i);
                }

                byte[] bt = bos.toByteArray();
                fis.close();
                bos.flush();
                bos.close();

                return bt;
            } else {
                System.out.println("文件不存在！");
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (OutOfMemoryError e) {

        }
        return null;
    }

    /**
     * The dialog is inflated on the first call only, and later calls show the same instance. Its
     * cancel button closes it and opens the back dialog in stop mode (state 1).
     */
    private void showScanDialog() {
        if (scanDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_scan, null);
            scanDialog = new MyDialog(ScanImageActivity.this, view, R.style.MyDialog);
            scanDialog.setCanceledOnTouchOutside(false);
            scanDialog.setCancelable(true);

            dialog_scan_num = (TextView) view.findViewById(R.id.dialog_scan_num);


            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    scanDialog.dismiss();

                    showBackDialog(1);
                }
            });
        }
        scanDialog.show();
    }

    /**
     * State 0 asks to leave the screen: confirming clears both selection lists and closes the
     * activity. Any other state asks to stop scanning: confirming sets isStop and leaves the
     * screen open.
     */
    private void showBackDialog(final int state) {
        if (backDialog == null) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.dialog_back, null);
            backDialog = new MyDialog(ScanImageActivity.this, view, R.style.MyDialog);
            backDialog.setCanceledOnTouchOutside(false);
            backDialog.setCancelable(true);

            back_btn_text = (TextView) view.findViewById(R.id.back_btn);
            back_dialog_message = (TextView) view.findViewById(R.id.message);

            view.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    backDialog.dismiss();
                }
            });
        }

        if (state == 0) {
            back_btn_text.setText("离开");
            back_dialog_message.setText("确定要离开该界面吗？下次进入时需要重新扫描数据哦!");
        } else {
            back_btn_text.setText("退出");
            back_dialog_message.setText("正在扫描恢复照片中，确定要推出吗？");
        }

        // The confirm listener is replaced on every call so it captures the state of this call and
        // not that of the first one.
        back_btn_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backDialog.dismiss();
                if (state == 0) {
                    AppApplication.choose_indexs.clear();
                    AppApplication.choose_paths.clear();
                    backAnimActivity();
                } else {
                    isStop = true;
                }
            }
        });
        backDialog.show();
    }

    /**
     * Set only when the user confirms the stop dialog, and never reset in this class. Scan tasks
     * and MyRun threads poll it to end early.
     */
    private boolean isStop = false;

    /**
     * When the UI is hidden, Glide's memory cache is emptied; every level is also passed to
     * Glide's own trimMemory.
     */
    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);

        if (level == TRIM_MEMORY_UI_HIDDEN) {
            Glide.get(getApplicationContext()).clearMemory();
        }
        Glide.get(getApplicationContext()).trimMemory(level);

    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key opens the leave dialog. The method returns false for every key and does not
        // call super.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showBackDialog(0);
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the idle timer so no more ticks reach the dialog or the handler after the activity
        // is destroyed.
        timer.cancel();
    }

    /**
     * Type 1 items are written straight from their bytes on the calling thread. Other items start
     * one download task each, with the path as the source. After a fixed 3000 ms the loading
     * dialog is closed and RecoverActivity opens; this delay does not wait for the download tasks.
     */
    private void saveImage() {
        showLoadingDialog(getApplicationContext(), "图片恢复中...");

        for (int i = 0; i < AppApplication.choose_paths.size(); i++) {
            ImageData imageData = AppApplication.choose_paths.get(i);
            if (imageData.getType() == 1) {
                Log.i("saveJPGFile", "1.字节恢复");
                saveJPGFile((byte[]) imageData.getData(), i);
            } else {
                Log.i("getImageCacheAsyncTask", "1.数据恢复");
                getImageCacheAsyncTask task = new getImageCacheAsyncTask();
                task.execute((String) imageData.getData());
            }
        }

        // A local Handler created on the UI thread, so the delayed runnable also runs there. It
        // hides the handler field within this method.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // 隐藏加载图
                if (null != dlg) {
                    dlg.dismiss();
                    QxqToastUtil.getInstance(mContext).showLongToast("恢复已完成!");
                    startAnimActivity(RecoverActivity.class, null, null);
                }
            }

        }, 3000);
    }

    /**
     * Loads the source through Glide's downloadOnly at original size and blocks on the future in
     * the background thread. Any failure returns null, and onPostExecute then skips the file.
     */
    private class getImageCacheAsyncTask extends AsyncTask<String, Void, File> {
        @Override
        protected File doInBackground(String... params) {
            String imageUrl = params[0];
            FutureTarget<File> future;
            try {
                future = Glide.with(mContext).load(imageUrl).downloadOnly(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
            } catch (Exception ee) {
                return null;
            }
            try {
                return future.get();
            } catch (Exception e) {
                return null;
            }
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) {
                return;
            }

            String temp_time = Public_object.current_stamp_time();

            // The name joins the current milliseconds, a random number from 0 to 999999 and
            // Public_object's timestamp, to make clashes between tasks unlikely.
            String targetFilePath = Environment.getExternalStorageDirectory() + "/[万能图片恢复]/" + System.currentTimeMillis() + new Random().nextInt(1000000) + temp_time + ".jpg";
            File targetFile = new File(targetFilePath);
            // mkdir creates only the last directory level; it does nothing if the folder already
            // exists.
            targetFile.getParentFile().mkdir();

            copy(file, targetFile);
        }
    }

    /**
     * 通过字节数组保存成JPG文件
     *
     * @return 返回文件路径
     */
    private String saveJPGFile(byte[] dataImg, int index) {
        if (dataImg == null) {
            return null;
        }

        BufferedOutputStream bos = null;
        FileOutputStream outputStream = null;
        // 文件夹不存在进行创建
        File target_file = new File(
                Environment.getExternalStorageDirectory() + "/[万能图片恢复]");
        if (!target_file.exists()) {
            if (!target_file.mkdir()) {
                return null;
            }
        }

        try {
            String temp_time = Public_object.current_stamp_time();
            String temp_name = "" + System.currentTimeMillis() + new Random().nextInt(1000000) + "_" + index + temp_time + ".jpg";
            // 文件路径，以时间来命名
            outputStream = new FileOutputStream(
                    target_file + "/" + temp_name);
            bos = new BufferedOutputStream(outputStream);

            bos.write(dataImg);
            return target_file.getAbsolutePath() + "/" + temp_name;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // The buffered stream is closed first so its buffer is flushed to the file before the
            // underlying stream is closed.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Copies in 1024-byte chunks until read returns a value of 0 or less. Errors are only printed,
     * and the caller gets no result either way.
     */
    public void copy(File sourceFile, File targetFile) {

        try {
            FileInputStream input = new FileInputStream(sourceFile);
            BufferedInputStream inBuff = new BufferedInputStream(input);
            // 新建文件输出流并对它进行缓冲
            FileOutputStream output = new FileOutputStream(targetFile);
            BufferedOutputStream outBuff = new BufferedOutputStream(output);
            // 缓冲数组
            byte[] b = new byte[1024];
            int len;
            while ((len = inBuff.read(b)) > 0)
                outBuff.write(b, 0, len);
            // 关闭流
            inBuff.close();
            outBuff.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds an int from four bytes, with b1 most significant. Masking with 0xff stops sign
     * extension, so a byte of -1 adds 0xff and not 0xffffffff. The result is negative whenever b1
     * is 0x80 or more.
     */
    public static int getIntFromBytes(byte b1, byte b2, byte b3, byte b4) {
        // 作用主要是，把负数转为正数
        int temp1 = (b1 & 0xff) << 3 * 8;
        int temp2 = (b2 & 0xff) << 2 * 8;
        int temp3 = (b3 & 0xff) << 1 * 8;
        int temp4 = (b4 & 0xff) << 0 * 8;
        return temp1 | temp2 | temp3 | temp4;
    }
}
