/*
 * Shows a list of recommended apps fetched from a remote service and sends the user to each app's
 * store page. onCreate binds views through initView, then initData posts a JSON request.
 * MyAjaxCallBack toggles the progress bar, and on success it swaps the applies list and attaches a
 * fresh ApplyAdapter that renders rows from that field. Row clicks and the per-row download icon
 * both log an analytics event with the app name and open the store details page. The isweixin
 * extra set by the caller decides which title button closes the screen.
 */
package org.zendanex.xuanziti.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;
import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONException;
import org.json.JSONObject;
import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.model.ApplyModel;
import org.zendanex.xuanziti.util.JsonUtil;
import org.zendanex.xuanziti.util.UmengUtil;

public class MoreApplyActivity extends BaseActivity {

    /**
     * Endpoint that receives the form-encoded request built in initData.
     */
    private final String requestUrl = "http://push.appwall.example/softwall/directsoftlist";

    /** 上下文对象 */
    private Context instance;

    /**
     * Created in initData; getView loads each row icon from its URL through it.
     */
    private FinalBitmap finalBitmap;
    /**
     * Configured in initData with a 5000 ms timeout and 2 retries before the single POST is sent.
     */
    private FinalHttp finalHttp;

    private ListView listview;

    /** 应用列表 */
    private List<ApplyModel> applies = new ArrayList<ApplyModel>();

    /** 头部文本view */
    private TextView title_text;
    /** 头部左边图片按钮 */
    private ImageButton title_left_button;
    /** 头部右边图片按钮 */
    private ImageButton title_right_imagebutton;
    /** 加载进度条 */
    private ProgressBar apply_progressbar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_apply);
        instance = this;
        // initView must run before initData, because the request callbacks touch listview and
        // apply_progressbar, which are null until findViewById assigns them.
        initView();
        initData();
    }

    /**
     * 初始化控件
     *
     */
    private void initView() {
        title_text = (TextView) findViewById(R.id.title_textview);
        listview = (ListView) findViewById(R.id.apply_listview);
        title_left_button = (ImageButton) findViewById(R.id.title_left_imagebutton);
        title_right_imagebutton = (ImageButton) findViewById(R.id.title_right_imagebutton);
        apply_progressbar = (ProgressBar) findViewById(R.id.apply_progressbar);
        title_text.setText(R.string.apply_title_text);
        // Defaults to false when the extra is absent. Only callers that pass isweixin true get the
        // centered title and a right-hand close button; all others get a back button on the left.
        boolean isWeixin = getIntent().getBooleanExtra("isweixin", false);
        if (isWeixin) {
            // 如果是微信调用，修改标题居中
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.MATCH_PARENT);
            // Replaces the title's layout params entirely, so any rules from the layout file give
            // way to centering in the parent.
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            title_text.setLayoutParams(layoutParams);
            title_right_imagebutton.setImageResource(R.drawable.close);
            title_right_imagebutton.setVisibility(View.VISIBLE);
            title_right_imagebutton.setOnClickListener(onClickListener);
        } else {
            title_left_button.setOnClickListener(onClickListener);
            title_left_button.setImageResource(R.drawable.icon_reback);
            title_left_button.setVisibility(View.VISIBLE);
        }
        listview.setOnItemClickListener(onItemClickListener);
    }

    /** 按钮点击事件 */
    private View.OnClickListener onClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Both the left back button and the right close button land here, and whichever one is
            // shown simply closes this screen.
            finish();
        }
    };

    /** 列表item点击事件 */
    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                int position, long id) {
            // position indexes the same applies list the adapter renders, so it is only meaningful
            // once onSuccess has replaced the list and set the adapter.
            final ApplyModel recommendApply = applies.get(position);
            UmengUtil.onEventForApply(instance, recommendApply.getApplyName());
            // Opens the store details page for the package. trim drops whitespace around the
            // server value, so " com.a.b " becomes "com.a.b".
            Intent intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse("market://details?id="
                            + recommendApply.getApplyPkg().trim()));
            // NEW_TASK starts the store screen in its own task rather than on this activity's
            // stack.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    };

    /**
     * 初始化应用
     *
     */
    private void initData() {
        finalBitmap = FinalBitmap.create(instance);
        finalHttp = new FinalHttp();
        finalHttp.configTimeout(5000);
        finalHttp.configRequestExecutionRetryCount(2);
        // Builds the body fields lang, this app's own package name and a type tag. A JSONException
        // only skips the remaining puts, and the request is still sent with whatever was added.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("lang", "zh");
            String pkgName = getPackageName();
            jsonObject.put("packageName", pkgName);
            jsonObject.put("type", "com.qisi.softwall");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        AjaxParams ajaxParams = new AjaxParams();
        // The whole JSON object travels as the single form field param.
        ajaxParams.put("param", jsonObject.toString());
        // The call is asynchronous and its result arrives through MyAjaxCallBack, so onCreate
        // returns before any list data exists.
        finalHttp.post(requestUrl, ajaxParams, new MyAjaxCallBack());
    }

    /**
     * Drives the loading UI: the bar is shown when the request starts and hidden again on both
     * success and failure.
     */
    private class MyAjaxCallBack extends AjaxCallBack<String> {

        @Override
        public void onStart() {
            super.onStart();
            apply_progressbar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onSuccess(String t) {
            super.onSuccess(t);
            // Replaces applies rather than appending to it; whatever JsonUtil returns becomes the
            // list that the adapter and the click handler read.
            applies = JsonUtil.parseApplyData(t, instance);
            // A new adapter is set because ApplyAdapter reads the applies field directly, and that
            // field now points at a different list.
            listview.setAdapter(new ApplyAdapter());
            apply_progressbar.setVisibility(View.GONE);
        }

        @Override
        public void onFailure(Throwable t, int errorNo, String strMsg) {
            super.onFailure(t, errorNo, strMsg);
            // The user sees a toast and an empty list; nothing retries beyond the two retries
            // configured on finalHttp.
            Toast.makeText(instance, "网络请求失败，请稍后重试", Toast.LENGTH_SHORT)
                    .show();
            apply_progressbar.setVisibility(View.GONE);
        }

    };

    /** 适配器 */
    private class ApplyAdapter extends BaseAdapter {

        /**
         * Count, items and ids all come from the current applies list, and the id is just the row
         * position.
         */
        @Override
        public int getCount() {
            return applies.size();
        }

        @Override
        public Object getItem(int position) {
            return applies.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                ViewGroup parent) {
            ViewHolder viewHolder = null;
            // Holder pattern: a new row is inflated and its child views are cached in the tag
            // once. Recycled rows reuse the cached views instead of calling findViewById again.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(instance).inflate(
                        R.layout.apply_item_layout, null);
                viewHolder.apply_icon = (ImageView) convertView
                        .findViewById(R.id.apply_icon);
                viewHolder.apply_name = (TextView) convertView
                        .findViewById(R.id.apply_name);
                viewHolder.apply_size = (TextView) convertView
                        .findViewById(R.id.apply_size);
                viewHolder.apply_desc = (TextView) convertView
                        .findViewById(R.id.apply_desc);
                viewHolder.apply_down_imageview = (ImageView) convertView
                        .findViewById(R.id.apply_down_imageview);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            // Any exception while binding is swallowed, and the row is returned holding whatever
            // it showed before.
            try {
                final ApplyModel applyModel = applies.get(position);
                finalBitmap.display(viewHolder.apply_icon,
                        applyModel.getIconUrl());
                viewHolder.apply_name.setText(applyModel.getApplyName());
                viewHolder.apply_desc.setText(applyModel.getApplyDesc());

                // Size is treated as bytes. Below 1048576 (1024 × 1024) it is shown in KB,
                // otherwise in MB, with two decimals; for example 524288 gives 512.00KB and
                // 3145728 gives 3.00MB.
                int applySize = applyModel.getApplysize();
                String applySizeValue;
                if (applySize < 1048576) {
                    applySizeValue = String.format("%.2f", applySize / 1024.0) + "KB";
                } else {
                    applySizeValue = String.format("%.2f", applySize / 1024.0 / 1024.0) + "MB";
                }
                viewHolder.apply_size.setText(applySizeValue);
                // The listener is replaced on every bind, so a recycled row's download icon always
                // targets the app now shown in that row. It does the same logging and store launch
                // as a row click.
                viewHolder.apply_down_imageview
                        .setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                UmengUtil.onEventForApply(instance,
                                        applyModel.getApplyName());
                                Intent intent = new Intent(Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id="
                                                + applyModel.getApplyPkg()
                                                .trim()));
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(intent);
                            }
                        });
            } catch (Exception e) {
            }
            return convertView;
        }

        /**
         * Caches one row's child views; getView stores it as the row's tag.
         */
        private class ViewHolder {
            /** 应用图标 */
            ImageView apply_icon;
            /** 应用名称 */
            TextView apply_name;
            /** 应用大小 */
            TextView apply_size;
            /** 应用描述 */
            TextView apply_desc;
            /** 应用下载按钮 */
            ImageView apply_down_imageview;
        }
    }

}
