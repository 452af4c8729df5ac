/*
 * Base activity that shows the user's text in a downloaded font with per-character colours that
 * cycle. Subclasses hand over their EditText and font ListView through setEditText and setListView
 * after onCreate has loaded the font list. Each newly typed character triggers changeFont, which
 * downloads a font zip for the current font and text. On success, the handler turns that file into
 * a Typeface, deletes it and applies it. Picking a font recolours all text and fetches the
 * typeface again. createImage renders the styled text to a PNG and leaves its path in
 * forwardImagePath.
 */
package org.zendanex.xuanziti.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.zendanex.xuanziti.Constants;
import org.zendanex.xuanziti.R;
import org.zendanex.xuanziti.adapter.FontAdapter;
import org.zendanex.xuanziti.https.MyAsyncTask;
import org.zendanex.xuanziti.https.NetWorkHelper;
import org.zendanex.xuanziti.model.FontModel;
import org.zendanex.xuanziti.util.BitmapUtil;
import org.zendanex.xuanziti.util.FileUtil;
import org.zendanex.xuanziti.util.MD5Generate;
import org.zendanex.xuanziti.util.UmengUtil;

public class FunctionActivity extends BaseActivity {

    // ===========================================================
    // Fields
    // ===========================================================
    private List<FontModel> fontModels;
    private ListView listView;
    /**
     * Path of the last PNG written by createImage; MainActivity reads it to share or return the
     * image.
     */
    public String forwardImagePath;

    private EditText edittext;

    private FontAdapter fontAdapter;
    /**
     * The what code of the message that carries a downloaded file path to the handler.
     */
    private final int CHANGE_FONT = 100;
    /**
     * The currently selected font. Its colour list drives both the input filter and
     * changeTextColor.
     */
    public FontModel fontModel;
    /**
     * Font identifier placed in the download URL and in the cache file name.
     */
    public String currentFontLiteration;
    private Typeface currentFontType = Typeface.DEFAULT;
    /**
     * Running index into the colour list. It is only ever incremented and is wrapped by modulo at
     * use, so colours continue where the previous character left off, across font changes too.
     */
    private int currentFontColor = 0;
    /**
     * Raised while changeTextColor rewrites the text, so the watcher does not treat that rewrite
     * as typing and start a download.
     */
    private boolean isInsert = false;
    private Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
            instance = this;
            fontModels = FileUtil.getConfigData(instance);
            // The config must yield at least one font; an empty list would throw here, before any
            // view is set.
            fontModel = fontModels.get(0);
            currentFontLiteration = fontModel.getFontLiteration();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    @Override
    protected void onPause() {
        super.onPause();
    }

    // ===========================================================
    // Getter & Setter
    // ===========================================================
    public void setEditText(EditText editText) {
        edittext = editText;
        // The watcher and filter both read fontModel, so this must be called after onCreate has
        // set it.
        edittext.addTextChangedListener(textWatcher);
        // setFilters replaces any filters already on the field, such as a length limit from the
        // layout.
        edittext.setFilters(new InputFilter[] { filter });
    }

    public void setListView(ListView listView, boolean needClick) {
        this.listView = listView;
        // needClick goes straight to FontAdapter; MainActivity passes false.
        fontAdapter = new FontAdapter(instance, fontModels, needClick);
        listView.setAdapter(fontAdapter);
        listView.setOnItemClickListener(onItemClickListener);
    }

    // ===========================================================
    // Methods
    // ===========================================================
    /**
     * 名 称：changeFont <br>
     * 描 述：字体跟随主界面文字的变化 <br>
     * 返 回：void
     */
    public void changeFont() {
        // With no network or empty text nothing happens, and the Typeface already applied is kept.
        if (!NetWorkHelper.isNetworkAvailable(instance)) {
        } else {
            String content = edittext.getText().toString();
            if (content.length() == 0) {
            } else {
                // The cache name joins font and text, e.g. font abc and text hi give
                // FONTCACHE_FOLDER + "abc_" + MD5("hi") + ".zip", so the same pair always maps to
                // the same path.
                String filePath = Constants.FONTCACHE_FOLDER + currentFontLiteration
                        + "_" + MD5Generate.getMD5Pass(content) + ".zip";
                String url = null;
                try {
                    // The text is URL-encoded as UTF-8 so characters outside ASCII survive in the
                    // query string.
                    url = "http://push.fontserver.example:8087/FontServer/single?enName=" + currentFontLiteration
                            + "&content=" + URLEncoder.encode(content, "utf-8");
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (NetWorkHelper.isNetworkAvailable(instance)) {
                    // 从网络上下载压缩包
                    new MyAsyncTask(onDownLoadListener).execute(url, filePath);
                }
            }
        }
    }

    /**
     * Recolours the whole current text with the selected font's palette. It rebuilds the text as
     * one SpannableString with one span per character and continues the shared colour index.
     */
    private void changeTextColor() {
        String content = edittext.getText().toString();
        String[] color = fontModel.getFontColor();
        // The field is cleared first, then refilled with the spanned copy; isInsert is true by the
        // second setText whenever there is text, so that rewrite does not start a download.
        edittext.setText("");
        SpannableString ss = new SpannableString(content);
        for (int i = 0; i < content.length(); i++) {
            isInsert = true;
            // Example: with three colours and currentFontColor at 4, the characters get color[1],
            // color[2], color[0] in turn.
            ss.setSpan(new ForegroundColorSpan(Color.parseColor(color[currentFontColor % color.length])), i, i + 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            currentFontColor++;
        }
        edittext.setText(ss);
        isInsert = false;
        // Puts the cursor back at the end after the text was replaced.
        edittext.setSelection(edittext.getText().length());
        // Only warns here. The item click listener then decides on its own whether to download.
        if (!NetWorkHelper.isNetworkAvailable(getApplicationContext())) {
            Toast.makeText(getApplicationContext(), getApplicationContext().getString(R.string.no_net), Toast.LENGTH_LONG)
                    .show();
        }
    }

    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // A pure insertion has before == 0, e.g. typing one letter gives before 0 and count 1;
            // deletions and replacements do not start a download, and isInsert excludes the
            // recolouring rewrite.
            if (!isInsert && before <= 0) {
                changeFont();
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    };

    private MyAsyncTask.OnDownLoadListener onDownLoadListener = new MyAsyncTask.OnDownLoadListener() {

        @Override
        public void onSuccess(String filename) {
            // The path goes through the handler so the Typeface is built and applied on the thread
            // that created this activity's handler.
            Message message = handler.obtainMessage(CHANGE_FONT, filename);
            handler.sendMessage(message);
        }
    };
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case CHANGE_FONT:
                String filePath = (String) msg.obj;
                File file = new File(filePath);
                // A missing file falls back to the default typeface. A loaded zip is deleted
                // straight away, so the cached path is empty again afterwards.
                if (file.exists()) {
                    currentFontType = Typeface.createFromFile(file);
                    file.delete();
                } else {
                    currentFontType = Typeface.DEFAULT;
                }
                edittext.setTypeface(currentFontType);
                break;

            default:
                break;
            }
        }
    };

    /**
     * Renders the current text with the active font and palette. line and the fixed 400 go to
     * BitmapUtil.getTextImage; MainActivity passes 4 or 6 as line.
     */
    public void createImage(int line) {
        // The millisecond timestamp gives each render a new file name, so earlier images are not
        // overwritten.
        forwardImagePath = Constants.FORWARD_FOLDER + System.currentTimeMillis() + ".png";
        // try-with-resources closes the stream even when rendering or compressing throws. Any
        // exception is only printed, and forwardImagePath still names the attempted file.
        try (FileOutputStream out = new FileOutputStream(new File(forwardImagePath))) {
            Bitmap bitmap = BitmapUtil.getTextImage(instance, edittext, fontModel, currentFontType, line, 400,
                    Bitmap.Config.ARGB_8888);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // ===========================================================
    // Inner and Anonymous Classes
    // ===========================================================

    InputFilter filter = new InputFilter() {
        @Override
        public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
            // Colours every inserted character with the next palette entry and returns the spanned
            // copy in place of the input. Spans are indexed from 0 within source and cover end -
            // start characters.
            SpannableString ss = new SpannableString(source);
            String[] color = fontModel.getFontColor();
            // Example: pasting abc with a two-colour palette and the index at 0 yields color[0],
            // color[1], color[0], and the index ends at 3.
            for (int i = 0; i < end - start; i++) {
                ss.setSpan(new ForegroundColorSpan(Color.parseColor(color[currentFontColor % color.length])), i,
                        i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                currentFontColor++;
            }
            return ss;
        }
    };

    private AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Order matters: fontModel is swapped before changeTextColor so the new palette is
            // used, and currentFontLiteration is set before changeFont so the request names the
            // new font.
            fontModel = fontModels.get(position);
            changeTextColor();
            fontAdapter.setSelect(position);
            // Records the chosen font name as an analytics event.
            UmengUtil.onEventFont(instance, fontModel.getFontName());
            currentFontLiteration = fontModel.getFontLiteration();
            if (!NetWorkHelper.isNetworkAvailable(instance)) {
                Toast.makeText(instance, R.string.no_net, Toast.LENGTH_SHORT).show();
            } else {
                changeFont();
            }
        }
    };
}
