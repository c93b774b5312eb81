/*
 * Builds and runs a settings screen made entirely in code. onInitViews creates rows of labels and
 * buttons for hand mode, udrl mode, language, help, firmware upgrade and a WiFi SSID panel, and
 * onLayoutChanged sizes and places every view from the container's width and height. Choices are
 * stored through PrefStore under fixed keys, and onCreate reads them back onto the views. Language
 * taps go through applyLocale, which recolours the buttons, saves the locale via LocaleUtil and
 * re-reads the translated strings. The upgrade path hands a file path to the shared DeviceManager,
 * registers this activity as its progress listener and shows a full-screen lxUpgradeView until the
 * update completes or Back cancels it.
 */
package com.aldeza.lyhfpv;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import com.aldeza.lyhfpv.myview.lgInputView;
import com.aldeza.lyhfpv.myview.lxImg;
import com.aldeza.lyhfpv.myview.lxUpgradeView;
import com.aldeza.lyhfpv.myview.lxVTextBtn;
import com.lxProLib.lxPro;
import com.tools.lgUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.BaseDevice;
import unnamed.DeviceManager;
import unnamed.LocaleUtil;
import unnamed.PrefStore;
import unnamed.StatsTracker;
import unnamed.ViewFactory;

/**
 * A single onClick serves every plain button by comparing the clicked view against each field in
 * turn. onBtnClick handles the two lxVTextBtn buttons, onLongClick handles only the title, and
 * onFwProgress receives firmware progress once the upgrade branch registers this activity with
 * DeviceManager.
 */
@SuppressLint({"InflateParams", "DefaultLocale"})
public class ActSetup extends ActBasic implements
        View.OnClickListener,
        View.OnLongClickListener, lxVTextBtn.OnBtnClickListener, DeviceManager.FwUpdateListener {

    private TextView titleText;
    // Counts taps on the title. onLongClick checks it for exactly 10 and resets it to 0 on every
    // long press of the title, whether or not the WiFi panel toggled.
    private int titleClickCount = 0;

    private ScrollView scrollView;
    private ViewGroup contentLayout;

    //控制方式
    private ViewGroup ctrlModeLayout;
    private TextView ctrlModeLabel, leftHandBtn, rightHandBtn;
    //说明书
    private ViewGroup helpLayout;
    private TextView helpText, helpBtn;
    //升级固件
    private ViewGroup upgradeLayout;
    private TextView upgradeText, upgradeBtn;
    //语言
    private ViewGroup languageLayout;
    private TextView languageLabel, englishBtn, germanBtn, frenchBtn, spanishBtn, japaneseBtn, italianBtn,
            chineseBtn, koreanBtn, russianBtn, turkishBtn;
    //上下显示模式
    private ViewGroup udrlLayout;
    private TextView udrlLabel;
    private lxVTextBtn udrlShowBtn, udrlHideBtn;
    //设置设备WiFi参数
    private ViewGroup wifiLayout;
    private TextView wifiLabel, wifiConfirmBtn;
    private lgInputView wifiInput;

    //标题
    private ViewGroup topLayout;
    private ViewGroup titleBar;
    private lxImg returnBtn,flyLogBtn;
    //升级固件
    private lxUpgradeView upgradeView = null;
    // Shared singleton used for the connection checks, the firmware update and the WiFi command.
    private DeviceManager deviceManager = DeviceManager.getInstance();

    @Override
    public void loadLanguage() {
        // Falls back to English when no saved locale exists or it has no language code. It then
        // writes the locale into the app resources' configuration, so later getString calls
        // resolve against it.
        Locale locale = LocaleUtil.getLocale(this);
        if (locale == null || TextUtils.isEmpty(locale.getLanguage())) {
            locale = Locale.ENGLISH;
        }
        Resources resources = getResources();
        DisplayMetrics metrics = resources.getDisplayMetrics();
        Configuration config = resources.getConfiguration();
        config.locale = locale;
        resources.updateConfiguration(config, metrics);
        new StringBuilder().append("加载语言: ").append(locale);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // super.onCreate must leave the views from onInitViews built, because the three calls
        // below set colours and selection states on those fields. Each preference defaults to
        // false, so a fresh install shows left-hand mode highlighted and the udrl show button
        // selected.
        super.onCreate(savedInstanceState);
        setRightHandMode( (boolean) PrefStore.get(this,"UserDataRLHand",false));
        Locale curLc = LocaleUtil.getLocale(this);
        applyLocale(curLc);
        setUdrlMode((boolean)PrefStore.get(this,"UserDataUdrlMode",false));
    }

    // Gives the active hand-mode button the highlight colour 0xffff6b6b and the other one white;
    // false highlights the left button.
    private void setRightHandMode(boolean rightHand){
        leftHandBtn.setTextColor( rightHand? Color.WHITE : 0xffff6b6b);
        rightHandBtn.setTextColor( rightHand? 0xffff6b6b : Color.WHITE);
    }

    // Popup and adapter for the token list. Both are replaced by new objects on each
    // showDeviceList call.
    private PopupWindow popupWindow = null;
    private DeviceListAdapter listAdapter = null;
    // Adapter for the popup list. It builds each row in code, fills rows only from
    // StatsTracker.StatsToken items, and treats a null list as empty.
    private static class DeviceListAdapter extends BaseAdapter {
        private Context context = null;
        private LayoutInflater inflater = null;
        private List items = new ArrayList<>();
        /**
         * Row height in pixels. It also sets the text size (height / 2.5) and the side inset (a
         * quarter of the height).
         */
        private int itemHeight = 60;
        DeviceListAdapter(Context c,List l ,int h){
            context = c;
            inflater = LayoutInflater.from(context);
            items = l;
            itemHeight = h;
        }
        @Override
        public int getCount() {
            return items == null? 0: items.size();
        }
        @Override
        public Object getItem(int position) {
            // A null list or an out-of-range position yields null, which getView then skips
            // because null fails the instanceof test.
            if(items == null || position< 0 || position >= items.size()){
                return null;
            }
            return items.get(position);
        }
        @Override
        public long getItemId(int position) {
            // Every row reports id 0, so ids cannot tell rows apart.
            return 0;
        }
        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            ItemHolder holder;
            // Sizes come from the ListView's current width. A recycled row keeps the sizes it got
            // when it was first built.
            float itemW = parent.getWidth();
            float margin = itemHeight * 0.25f;
            // A new row is a FrameLayout holding two black TextViews laid over the same span,
            // inset by the margin on each side. One is aligned to the start and one to the end, so
            // title and detail share one line. With itemHeight 97, the margin is 24.25 px and the
            // text is 38.8 px.
            if(convertView == null){
                FrameLayout frame = new FrameLayout(context);
                view = frame;
                holder = new ItemHolder();
                holder.leftText = new TextView(context);
                frame.addView(holder.leftText);
                holder.leftText.setTextColor(Color.BLACK);
                holder.leftText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                holder.rightText = new TextView(context);
                frame.addView(holder.rightText);
                holder.rightText.setTextColor(Color.BLACK);
                holder.rightText.setGravity(Gravity.END|Gravity.CENTER_VERTICAL);
                view.setTag(holder);
                lgUtil.setViewSizeAbsList(0,0,itemW,itemHeight,view);
                lgUtil.setViewFrameLayout(margin,0,itemW - 2 * margin,itemHeight,holder.leftText);
                lgUtil.setViewFrameLayout(margin,0,itemW - 2 * margin,itemHeight,holder.rightText);
                holder.leftText.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemHeight / 2.5f);
                holder.rightText.setTextSize(TypedValue.COMPLEX_UNIT_PX,itemHeight / 2.5f);

            } else {
                view = convertView;
                holder = (ItemHolder)view.getTag();
            }
            // Only StatsToken items set text: the title goes on the left and the detail on the
            // right.
            Object data = getItem(position);
            if(data instanceof StatsTracker.StatsToken){
                StatsTracker.StatsToken sr = (StatsTracker.StatsToken)data;
                holder.leftText.setText(sr.getTitle());
                holder.rightText.setText(sr.getDetail());
            }
            return view;
        }
        @Override
        public boolean isEnabled(int position){
            // Every row accepts taps. Whether a tap does anything depends on the listener passed
            // to showDeviceList.
            return true;
        }
        private static class ItemHolder {
            TextView leftText;
            TextView rightText;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    private void showDeviceList(String title, List data, AdapterView.OnItemClickListener onItemClickListener){
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        float screenW = metrics.widthPixels,screenH = metrics.heightPixels;
        float screenMinSize = Math.min(screenW, screenH), screenMaxSize = Math.max(screenW, screenH);
        int itemH = (int) (screenMinSize * 390 / 1080 / 4);
        int popupW = (int) (screenMaxSize * 0.35f);
        float titH =  itemH;
        float margin10 = titH * 0.1f;
        // At most five rows are shown, and each row counts one extra pixel for its divider. The
        // extra 2 px covers the list's 1 px inset at top and bottom, so three tokens give 3*98+2 =
        // 296 and a total height of (int)402.7 = 402.
        float listH = Math.min(data.size(),5) * (itemH + 1) + 2;
        float totalH = listH + titH + margin10;
        ViewGroup rootView = new FrameLayout(this);
        //标题
        TextView titleText;
        titleText = new TextView(this);
        rootView.addView(titleText);
        //列表
        ViewGroup listFrame = new FrameLayout(this);
        rootView.addView(listFrame);
        ListView listView = new ListView(this);
        listFrame.addView(listView);
        //布局
        titleText.setTextColor(Color.BLACK);
        titleText.setGravity(Gravity.CENTER);
        lgUtil.setViewFrameLayout(0,0,popupW,titH,titleText);
        lgUtil.setViewFrameLayout(0,titH + margin10,popupW,listH,listFrame);
        // The 1 px inset lets the dark listFrame background show as a thin border around the white
        // list.
        lgUtil.setViewFrameLayout(1,1,popupW - 2,listH - 2,listView);
        //外观
        int borderColor = 0xffe5e5e5;
        lgUtil.setRoundedBackground(Color.WHITE,  0, borderColor, 15.0f,titleText);
        lgUtil.setRoundedBackground(0xff333333, 0, borderColor, 15.0f,listFrame);
        lgUtil.setRoundedBackground(Color.WHITE, 0, borderColor, 15.0f,listView);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titH / 2.5f);
        titleText.setText(getString(R.string.connect_rec_txt));
        // A new adapter and popup are created on every call and kept in fields, replacing the
        // earlier references.
        listAdapter = new DeviceListAdapter(this, data,itemH);
        listView.setAdapter(listAdapter);
        listView.setDividerHeight(1);
        listView.setOnItemClickListener(onItemClickListener);
        popupWindow = new PopupWindow(rootView,popupW,
                (int) totalH);
        @SuppressLint("UseCompatLoadingForDrawables")
        Drawable transDrawable = new ColorDrawable(Color.parseColor("#00000000"));
        popupWindow.setBackgroundDrawable(transDrawable);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.update();
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        // Offsets are relative to the anchor's bottom-left corner. x centres the popup
        // horizontally: (int)(2340-819)/2 = 760 in the example. y moves up a full screen height,
        // then down by half the leftover height: (int)(-1080 + (1080-97-9.7-296)/2) = -741.
        popupWindow.showAsDropDown(topLayout,
                (int) (screenW - popupW) / 2, (int) (-screenH + (screenH - titH - margin10 - listH) / 2));
    }

    @Override
    public void onBtnClick(lxVTextBtn btn){
        // The stored value is the same argument passed to setUdrlMode, so onCreate restores
        // whichever button was chosen last.
        if(btn == udrlShowBtn){
            //上下显示
            setUdrlMode(false);
            PrefStore.put(this,"UserDataUdrlMode",false);
        }else if(btn == udrlHideBtn){
            //左右显示
            setUdrlMode(true);
            PrefStore.put(this,"UserDataUdrlMode",true);
        }
    }
    // true selects udrlHideBtn and false selects udrlShowBtn; exactly one of the two is selected
    // after each call.
    private void setUdrlMode(boolean left){
        udrlShowBtn.setSelectedState(!left);
        udrlHideBtn.setSelectedState(left);
    }

    // Colours are updated before changeLanguage runs, so the highlight changes even when
    // changeLanguage returns early because the locale is already the saved one.
    private void applyLocale(Locale locale){
        updateLanguageColors(locale);
        changeLanguage(locale);
    }
    private void updateLanguageColors(Locale locale){
        // Each flag checks whether the constant's language code starts with the given locale's
        // code; for Japanese, only ja is true. zh is true whenever none of ja, de, fr, it or es
        // matched, and then English is highlighted. The Chinese button is always left white.
        boolean en = Locale.ENGLISH.getLanguage().startsWith(locale.getLanguage());
        boolean ja = Locale.JAPANESE.getLanguage().startsWith(locale.getLanguage());
        boolean de = Locale.GERMAN.getLanguage().startsWith(locale.getLanguage());
        boolean fr = Locale.FRENCH.getLanguage().startsWith(locale.getLanguage());
        boolean it = Locale.ITALIAN.getLanguage().startsWith(locale.getLanguage());
        boolean es = LocaleUtil.SPANISH.startsWith(locale.getLanguage());
        boolean zh = !ja && !de && !fr && !it && !es;

        chineseBtn.setTextColor(Color.WHITE);
        //其他语言按英文显示
        englishBtn.setTextColor( en || zh ? 0xffff6b6b : Color.WHITE);
        japaneseBtn.setTextColor( ja ? 0xffff6b6b : Color.WHITE);
        germanBtn.setTextColor( de ? 0xffff6b6b : Color.WHITE);
        frenchBtn.setTextColor( fr ? 0xffff6b6b : Color.WHITE);
        italianBtn.setTextColor( it ? 0xffff6b6b : Color.WHITE);
        spanishBtn.setTextColor( es ? 0xffff6b6b : Color.WHITE);
        koreanBtn.setTextColor( Color.WHITE);
        turkishBtn.setTextColor( Color.WHITE);
        russianBtn.setTextColor( Color.WHITE);
    }
    // Only visibility changes here. onLayoutChanged places the WiFi row as the last row either
    // way.
    private void setWifiPanelVisible(boolean visible){
        wifiLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    // Re-reads the translated strings after a language switch. Language buttons keep their fixed
    // native names and the WiFi row keeps its literal texts, so those views are not touched here.
    private void refreshTexts(){
        titleText.setText(getString(R.string.act_setting_title));
        ctrlModeLabel.setText(getString(R.string.ctrl_mode_text));
        leftHandBtn.setText(getString(R.string.ctrl_mode_l));
        rightHandBtn.setText(getString(R.string.ctrl_mode_r));
        helpText.setText(getString(R.string.set_help_text));
        helpBtn.setText(getString(R.string.set_help_btn));
        upgradeText.setText(getString(R.string.set_upgrade_text));
        upgradeBtn.setText(getString(R.string.set_upgrade_btn));
        languageLabel.setText(getString(R.string.set_language_text));
        udrlLabel.setText(getString(R.string.ctrl_mode_udrl_text));
        udrlShowBtn.setText(getString(R.string.ctrl_mode_udrl_show));
        udrlHideBtn.setText(getString(R.string.ctrl_mode_udrl_hidn));
    }
    protected void changeLanguage(Locale language){
        // Null or code-less locales are ignored. A locale equal to the saved one is also ignored,
        // so repeated taps on the current language neither re-apply resources nor reset texts.
        if(language == null || TextUtils.isEmpty(language.getLanguage())){
            return;
        }
        Locale locale = LocaleUtil.getLocale(this);
        if(language.equals(locale)){
            //相同语言
            return;
        }
        // The locale is saved, then applied to resources, then the texts are refreshed.
        // refreshTexts has to come last, because getString returns the new language only after the
        // resources are updated.
        LocaleUtil.saveLocale(this, language);
        LocaleUtil.applyLanguage(this);

        refreshTexts();
    }


    @Override
    public boolean onLongClick(View view) {
        // Hidden switch: tap the title exactly 10 times, then long-press it to flip the stored
        // WiFi-panel flag and show or hide the panel. With 9 or 11 taps, the long press only
        // resets the counter. Returning true consumes the long press, so releasing it does not
        // also count as a tap.
        if (view == titleText) {
            new StringBuilder().append("on Title Long Click: ").append(titleClickCount);
            if (titleClickCount == 10) {
                boolean visible = !(boolean)PrefStore.get(this,"UserDataSetWiFi",false);
                setWifiPanelVisible(visible);
                PrefStore.put(this,"UserDataSetWiFi",visible);
                new StringBuilder().append("切换WiFi: ").append(visible).append("  升级设置:").append(ActMain.fwUpdateEnabled);
            }
            titleClickCount = 0;
            return true;
        }
        return false;
    }

    @Override
    public void onClick(View view) {
        // Dispatch compares the clicked view against each field by identity. The branches are
        // exclusive, and a view that matches none of them does nothing.
        if (view == titleText) {
            titleClickCount ++;
        }else if (view == returnBtn) {
            finish();
        }else if (view == flyLogBtn) {
            // Passes a null item listener, so tapping a row in this list triggers no action.
            showDeviceList(null, StatsTracker.getInstance().tokenList,null);
        }else if (view == leftHandBtn) {
            setRightHandMode(false);
            // Each hand-mode tap stores the choice under UserDataRLHand, the key onCreate reads.
            PrefStore.put(this,"UserDataRLHand",false);
        }else if (view == rightHandBtn) {
            setRightHandMode(true);
            PrefStore.put(this,"UserDataRLHand",true);
        }else if(view == chineseBtn){
            applyLocale(Locale.CHINA);
        }else if(view == englishBtn){
            applyLocale(Locale.ENGLISH);
        }else if(view == germanBtn){
            applyLocale(Locale.GERMAN);
        }else if(view == frenchBtn){
            applyLocale(Locale.FRENCH);
        }else if(view == italianBtn){
            applyLocale(Locale.ITALIAN);
        }else if(view == spanishBtn){
            // Spanish, Russian and Turkish are built from LocaleUtil codes. Chinese uses
            // Locale.CHINA, which also carries a country, while the other languages use
            // language-only constants.
            applyLocale(new Locale(LocaleUtil.SPANISH));
        }else if(view == japaneseBtn){
            applyLocale(Locale.JAPANESE);
        }else if(view == koreanBtn){
            applyLocale(Locale.KOREAN);
        }else if(view == russianBtn){
            applyLocale(new Locale(LocaleUtil.RUSSIAN));
        }else if(view == turkishBtn){
            applyLocale(new Locale(LocaleUtil.TURKISH));
        }else if(view == upgradeBtn){
            new StringBuilder().append("Upgrade enable:").append( ActMain.fwUpdateEnabled)
                    .append("  support:").append(deviceManager.isStreaming());
            // When fwUpdateEnabled is false, the only response is the NoUpdate toast.
            if(ActMain.fwUpdateEnabled) {
                // The firmware is looked for under a fixed file name in the app-specific external
                // files directory. When that directory is unavailable, the tap does nothing and
                // shows no toast.
                File fileSDPath = this.getExternalFilesDir(null);
                if(fileSDPath != null){
                    // Starting an upgrade needs a device that is both opened and streaming; if
                    // either is missing, the connect prompt is shown.
                    if(!deviceManager.isOpened() || ! deviceManager.isStreaming()){
                        lgUtil.showToast(this,getString(R.string.plsConnect));
                        return;
                    }
                    String url = fileSDPath.getAbsolutePath() + "/" + "JL_ACSFC_pk.bfu";
                    int result = deviceManager.startFwUpdate(url);
                    // The listener is assigned whether or not startFwUpdate succeeded. It is cleared
                    // only in onBackPressed.
                    deviceManager.mFwUpdateListener = this;
                    // Progress is reset before the overlay appears, so a second upgrade does not
                    // show the previous run's value.
                    upgradeView.setProgress(0);
                    // A negative result means the upgrade did not start. The overlay stays hidden,
                    // stopFwUpdate is called, and the code is shown as 8 hex digits, so -1 shows
                    // as "error:0xffffffff".
                    upgradeView.setVisibility(result >= 0 ? View.VISIBLE : View.GONE);
                    //失败关闭
                    if(result < 0){
                        deviceManager.stopFwUpdate();
                        lgUtil.showToast(this,
                                String.format(Locale.ENGLISH,"error:0x%08x",result));
                    }
                    new StringBuilder().append("onActivityResult: ").append( url);
                    new StringBuilder().append("onBtn2Click: ").append( lxPro.GetEidInFo(result));
                }
            }else{
                lgUtil.showToast(this,getString(R.string.NoUpdate));
            }
        }else if(view == helpBtn){
            //帮助说明书
            Intent intent = new Intent(this, ActHelp.class);
            startActivity(intent);

        }else if(view == wifiConfirmBtn){
            // The SSID is sent as typed, and only empty input is rejected. Unlike the upgrade
            // path, the device only has to be opened, not streaming.
            String ssid = wifiInput.getText();
            if(TextUtils.isEmpty(ssid)){
                lgUtil.showToast(this,"请输入WiFi SSID.");
                return;
            }else{
                new StringBuilder().append("onClick: wifi ssid:").append(wifiInput.getText());
            }

            if(!deviceManager.isOpened()){
                lgUtil.showToast(this,getString(R.string.plsConnect));
                return;
            }
            int errno = deviceManager.applyCommand(ssid);
            String result = "成功";
            // A negative return code is turned into text by getSettingValue for the toast. Zero or
            // a positive value shows the fixed success text.
            if(errno < 0){
                result = deviceManager.getSettingValue(errno);
            }
            lgUtil.showToast(this,"设置:" + result);
            new StringBuilder().append("设置:[").append(errno).append("]:").append(result);

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onInitViews() {
        // Container 0 from the base class hosts the title bar, the scroll view and the upgrade
        // overlay. Views are created here without sizes, and onLayoutChanged positions all of
        // them.
        topLayout = getContainerView(0);
        topLayout.setVisibility(View.VISIBLE);
        topLayout.setBackgroundColor(0xff3a3a3a);
        //标题
        titleBar = ViewFactory.createLayout(this, topLayout, Color.TRANSPARENT);
        returnBtn = lxImg.create(this, titleBar,
                R.drawable.return_btn,
                R.drawable.return_btn_sel,this);
        flyLogBtn = lxImg.create(this, titleBar,
                R.drawable.center_flylog_nor,
                R.drawable.center_flylog_sel,this);
        // The log button starts hidden. showDeviceList is private and is called only from this
        // button's click branch.
        flyLogBtn.setVisibility(View.GONE);
        //标题
        titleText = ViewFactory.createText(this, titleBar,
                getString(R.string.act_setting_title), Color.WHITE, 0,null);

        //内容
        scrollView = ViewFactory.createScrollView(this, topLayout);
        contentLayout = ViewFactory.createLayout(this, scrollView, Color.TRANSPARENT);
        //控制模式
        ctrlModeLayout = ViewFactory.createLayout(this, contentLayout, Color.DKGRAY);
        ctrlModeLabel = ViewFactory.createText(this, ctrlModeLayout,
                getString(R.string.ctrl_mode_text), Color.WHITE, 0,null);
        leftHandBtn = ViewFactory.createButton(this,ctrlModeLayout,
                getString(R.string.ctrl_mode_l), Color.WHITE,0xffff6b6b, 0,this);
        rightHandBtn = ViewFactory.createButton(this,ctrlModeLayout,
                getString(R.string.ctrl_mode_r), Color.WHITE,0xffff6b6b, 0,this);
        //说明书
        helpLayout = ViewFactory.createLayout(this, contentLayout, Color.DKGRAY);
        helpText = ViewFactory.createText(this, helpLayout,
                getString(R.string.set_help_text), Color.WHITE, 0,null);
        helpBtn = ViewFactory.createButton(this,helpLayout,
                getString(R.string.set_help_btn), Color.WHITE,0xffff6b6b, 0,this);
        //升级固件
        upgradeLayout = ViewFactory.createLayout(this, contentLayout, Color.DKGRAY);
        upgradeText = ViewFactory.createText(this, upgradeLayout,
                getString(R.string.set_upgrade_text), Color.WHITE, 0,null);
        upgradeBtn = ViewFactory.createButton(this,upgradeLayout,
                getString(R.string.set_upgrade_btn), Color.WHITE,0xffff6b6b, 0,this);
        // The upgrade row starts hidden. onLayoutChanged then gives it no vertical space, so the
        // help row moves into its slot.
        upgradeLayout.setVisibility(View.GONE);
        //语言设置
        languageLayout = ViewFactory.createLayout(this, contentLayout, Color.DKGRAY);
        languageLabel = ViewFactory.createText(this, languageLayout,
                getString(R.string.set_language_text), Color.WHITE, 0,null);
        chineseBtn = ViewFactory.createButton(this,languageLayout,
                "中文", Color.WHITE,0xffff6b6b, 0,this);
        // The Chinese, Korean, Russian and Turkish buttons are created but hidden, while their
        // click branches in onClick stay wired.
        chineseBtn.setVisibility(View.GONE);
        englishBtn = ViewFactory.createButton(this,languageLayout,
                "English", Color.WHITE,0xffff6b6b, 0,this);
        germanBtn = ViewFactory.createButton(this,languageLayout,
                "Deutsch", Color.WHITE,0xffff6b6b, 0,this);
        frenchBtn = ViewFactory.createButton(this,languageLayout,
                "Français", Color.WHITE,0xffff6b6b, 0,this);
        italianBtn = ViewFactory.createButton(this,languageLayout,
                "Italiano", Color.WHITE,0xffff6b6b, 0,this);
        spanishBtn = ViewFactory.createButton(this,languageLayout,
                "Español", Color.WHITE,0xffff6b6b, 0,this);



        japaneseBtn = ViewFactory.createButton(this,languageLayout,
                "日本語", Color.WHITE,0xffff6b6b, 0,this);
        koreanBtn = ViewFactory.createButton(this,languageLayout,
                "한국어", Color.WHITE,0xffff6b6b, 0,this);
        koreanBtn.setVisibility(View.GONE);
        russianBtn = ViewFactory.createButton(this,languageLayout,
                "P\u0443\u0441\u0441\u043a\u0438\u0439", Color.WHITE,0xffff6b6b, 0,this);
        russianBtn.setVisibility(View.GONE);
        turkishBtn = ViewFactory.createButton(this,languageLayout,
                "Türkçe", Color.WHITE,0xffff6b6b, 0,this);
        turkishBtn.setVisibility(View.GONE);
        //udrl设置
        udrlLayout = ViewFactory.createLayout(this, contentLayout, Color.DKGRAY);
        udrlLabel = ViewFactory.createText(this, udrlLayout,
                getString(R.string.ctrl_mode_udrl_text), Color.WHITE, 0,null);
        udrlShowBtn = lxVTextBtn.create(this,udrlLayout,
                R.drawable.udrl_mode_show, R.drawable.udrl_mode_show,
                getString(R.string.ctrl_mode_udrl_show), Color.WHITE,0xffff6b6b,this);
        udrlHideBtn = lxVTextBtn.create(this,udrlLayout,
                R.drawable.udrl_mode_hidn, R.drawable.udrl_mode_hidn,
                getString(R.string.ctrl_mode_udrl_hidn), Color.WHITE,0xffff6b6b,this);
        //btn属性
        udrlShowBtn.setImageFraction(0.67f);
        udrlHideBtn.setImageFraction(0.67f);
        //WiFi设置
        initWifiPanel();
        //upgrade
        upgradeView = lxUpgradeView.create(this, topLayout);
    }

    // The panel is built inside contentLayout, so this must run after contentLayout exists. Its
    // starting visibility comes from UserDataSetWiFi, default false, the same flag the title long
    // press toggles.
    private void initWifiPanel(){
        wifiLayout = ViewFactory.createLayout(this, contentLayout, Color.DKGRAY);
        wifiLabel = ViewFactory.createText(this, wifiLayout,
                "WiFi 设置", Color.WHITE, 0,null);
        wifiConfirmBtn = ViewFactory.createButton(this,wifiLayout,
                "确定", Color.WHITE,0xffff6b6b, 0,this);
        wifiInput = lgInputView.create(this,wifiLayout,
                lgInputView.Type.TEXT, "","WiFi SSID");

        //默认是否设置WiFi设置
        boolean setWifi = (boolean)PrefStore.get(this,"UserDataSetWiFi",false);
        setWifiPanelVisible(setWifi);

    }
    @Override
    public void onLayoutChanged(float W, float H){
        // All sizes derive from W and H. With W=2340 and H=1080: headerH = 118.8, margin5 = 27,
        // textH = 113.4, bigBtnH = 170.1, itemW = 2124 and bigBtnW = 1062. Each row is centred
        // with rowX = 108, and the left half of each row holds its label.
        float headerH = H * 0.11f;
        float margin5 = H * 0.025f;
        int margin = (int) margin5;

        //title
        lgUtil.setViewFrameLayout( 0,0, W, headerH,  titleBar);
        lgUtil.setViewFrameLayout(margin5 , 0, headerH, headerH,  returnBtn);
        lgUtil.setViewFrameLayout(0 , 0, W, headerH,  titleText);
        lgUtil.setViewFrameLayout(W - margin5 - headerH, 0,headerH, headerH,  flyLogBtn);
        //upgrade
        lgUtil.setViewFrameLayout( 0,0, W, H,  upgradeView);
        //scroll view
        lgUtil.setViewFrameLayout( 0, headerH, W, H - headerH,  scrollView);
        float btnH = H * 0.15f, textH = btnH * 0.7f, itemW = W - margin5 * 8, bigBtnH = textH * 1.5f, bigBtnW = itemW / 2;
        float rowX = (W - itemW) / 2, rowY = margin5;
        float upgradeH = 0;
        // Only a visible upgrade row advances rowY past itself. When hidden, upgradeH is 0 and the
        // help row is placed at the upgrade row's y.
        upgradeH = upgradeLayout.getVisibility() == View.VISIBLE? bigBtnH + margin5: 0;
        //按钮在行内垂直居中
        float btnY = (bigBtnH - textH) / 2;
        // The language panel holds two rows of buttons, with btnY of space above, between and
        // below them. In the example btnY = 28.35, so the panel height is (113.4+28.35)*2+28.35 =
        // 311.85.
        float languageH = (textH + btnY) * 2 + btnY;
        // The right half of a row is split into three language columns or two udrl columns, each
        // one margin narrower: 1062/3-27 = 327 and 1062/2-27 = 504.
        float langBtnW = (itemW - bigBtnW) / 3 - margin5;
        float udrlBtnW = (itemW - bigBtnW) / 2 - margin5;
        float udrlBtnH = bigBtnH * 0.8f;
        // Hand, help and upgrade buttons are 1.3 times as wide as a language button, 425.1 px in
        // the example.
        float rectBtnW = langBtnW * 1.3f;
        //container
        lgUtil.setViewFrameLayout( 0, 0,   W,  ViewGroup.LayoutParams.MATCH_PARENT,  contentLayout);
        // Adds one header height of padding below the rows inside the scroll view.
        contentLayout.setPadding(0,0,0,(int) (headerH));
        //ctrl
        lgUtil.setViewFrameLayout( rowX, rowY, itemW, bigBtnH,  ctrlModeLayout);
        //udrl
        rowY += (bigBtnH + margin5);
        lgUtil.setViewFrameLayout( rowX, rowY,  itemW, bigBtnH,  udrlLayout);
        //language
        rowY += (bigBtnH + margin5);
        lgUtil.setViewFrameLayout( rowX, rowY, itemW,languageH,  languageLayout);
        //upgrade
        rowY += (languageH + margin5);
        lgUtil.setViewFrameLayout( rowX, rowY, itemW, bigBtnH,  upgradeLayout);
        //help
        rowY += upgradeH;
        lgUtil.setViewFrameLayout( rowX, rowY, itemW, bigBtnH,  helpLayout);
        //wifi
        rowY += (bigBtnH + margin5);
        lgUtil.setViewFrameLayout( rowX, rowY, itemW, bigBtnH,  wifiLayout);


        //ctrl内部
        lgUtil.setViewFrameLayout( 0,   0,   bigBtnW,   bigBtnH,  ctrlModeLabel);
        lgUtil.setViewFrameLayout( bigBtnW,   btnY,   rectBtnW,   textH,  leftHandBtn);
        lgUtil.setViewFrameLayout( bigBtnW + rectBtnW + margin5,   btnY,   rectBtnW,   textH,  rightHandBtn);
        //udrl 内部
        lgUtil.setViewFrameLayout( 0,   0,   bigBtnW,   bigBtnH,  udrlLabel);
        lgUtil.setViewFrameLayout( bigBtnW,   (bigBtnH - udrlBtnH)/2,   udrlBtnW,   udrlBtnH,  udrlShowBtn);
        lgUtil.setViewFrameLayout( bigBtnW + udrlBtnW + margin5,   (bigBtnH - udrlBtnH)/2,   udrlBtnW,   udrlBtnH,  udrlHideBtn);

        //help
        lgUtil.setViewFrameLayout( 0,   0,   bigBtnW,   bigBtnH,  helpText);
        lgUtil.setViewFrameLayout( bigBtnW,   btnY,   rectBtnW,   textH,  helpBtn);
        //upgrade
        lgUtil.setViewFrameLayout( 0,   0,   bigBtnW,   bigBtnH,  upgradeText);
        lgUtil.setViewFrameLayout( bigBtnW,   btnY,   rectBtnW,   textH,  upgradeBtn);

        //language
        float col2X = bigBtnW + langBtnW + margin5;
        float col3X = (langBtnW + margin5) * 2 + bigBtnW;
        float row2Y = textH + btnY + btnY;
        lgUtil.setViewFrameLayout( 0,  (languageH - bigBtnH)/2,
                bigBtnW, bigBtnH,                   languageLabel);
        lgUtil.setViewFrameLayout( bigBtnW,   btnY,
                langBtnW, textH,      englishBtn);
        lgUtil.setViewFrameLayout( col2X,   btnY,
                langBtnW, textH,
                germanBtn);
        lgUtil.setViewFrameLayout( col3X,   btnY,
                langBtnW, textH,
                frenchBtn);
        lgUtil.setViewFrameLayout( bigBtnW,   row2Y,
                langBtnW, textH,
                italianBtn);
        lgUtil.setViewFrameLayout( col2X,   row2Y,
                langBtnW, textH,
                spanishBtn);
        lgUtil.setViewFrameLayout( col3X,   row2Y,
                langBtnW, textH,
                japaneseBtn);

        // The hidden language buttons get a third row at y = languageH, just below the panel's
        // height.
        lgUtil.setViewFrameLayout( bigBtnW,   languageH,
                langBtnW, textH,
                chineseBtn);
        lgUtil.setViewFrameLayout( col2X,    languageH,
                langBtnW, textH,
                koreanBtn);
        lgUtil.setViewFrameLayout( col3X,   languageH,
                langBtnW, textH,
                russianBtn);

        //wifi
        lgUtil.setViewFrameLayout( 0,   0,   bigBtnW,   bigBtnH,  wifiLabel);
        // The input spans three language-button widths, starting at half the label width plus a
        // margin (558 to 1539 in the example). The confirm button follows one margin later, at
        // 1566.
        lgUtil.setViewFrameLayout( bigBtnW / 2 + margin5,   btnY,   langBtnW * 3,   textH,  wifiInput);
        lgUtil.setViewFrameLayout( bigBtnW / 2 + langBtnW * 3 + margin5 * 2,   btnY,   langBtnW,   textH,  wifiConfirmBtn);

        //text size
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX,headerH * 0.55f);
        ctrlModeLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH * 0.55f);
        languageLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH * 0.55f);
        udrlLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH * 0.55f);
        helpText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH * 0.55f);
        upgradeText.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH * 0.55f);
        wifiLabel.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH * 0.55f);

        //wifi confirm btn
        wifiConfirmBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f);

        //rect btn
        leftHandBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f);
        rightHandBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        helpBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        upgradeBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );

        chineseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        englishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        japaneseBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        germanBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        frenchBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        italianBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        spanishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        koreanBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        turkishBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );
        russianBtn.setTextSize(TypedValue.COMPLEX_UNIT_PX,textH *  0.35f );


        //round
        int color = Color.DKGRAY;
        // Corner radius is a quarter of textH, 28.35 px in the example. Row panels use dark grey
        // and buttons use the darker 0xff2b2b2b.
        float radius = textH / 4;
        //big btn
        lgUtil.setRoundedBackground(color, 0,0, radius,  ctrlModeLayout);
        lgUtil.setRoundedBackground(color, 0,0, radius,  udrlLayout);
        lgUtil.setRoundedBackground(color, 0,0, radius,  languageLayout);
        lgUtil.setRoundedBackground(color, 0,0, radius,  helpLayout);
        lgUtil.setRoundedBackground(color, 0,0, radius,  upgradeLayout);

        //btn
        color = 0xff2b2b2b;
        lgUtil.setRoundedBackground(color, 0,0, radius,  leftHandBtn);
        // Horizontal padding of one margin, 27 px in the example, keeps button text inset from
        // both rounded ends.
        leftHandBtn.setPadding(margin,0,margin,0);
        lgUtil.setRoundedBackground(color, 0,0, radius,  rightHandBtn);
        rightHandBtn.setPadding(margin,0,margin,0);
        lgUtil.setRoundedBackground(color, 0,0, radius,  helpBtn);
        helpBtn.setPadding(margin,0,margin,0);
        lgUtil.setRoundedBackground(color, 0,0, radius,  wifiConfirmBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  upgradeBtn);
        upgradeBtn.setPadding(margin,0,margin,0);

        //lang btn
        lgUtil.setRoundedBackground(color, 0,0, radius,  chineseBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  englishBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  japaneseBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  germanBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  frenchBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  italianBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  spanishBtn);

        lgUtil.setRoundedBackground(color, 0,0, radius,  koreanBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  turkishBtn);
        lgUtil.setRoundedBackground(color, 0,0, radius,  russianBtn);



    }
    @Override
    public void onBackPressed() {
        // A visible overlay makes Back cancel the upgrade instead of leaving the screen. The
        // listener is detached before stopping, so later progress callbacks no longer reach this
        // activity.
        if(upgradeView.getVisibility() == View.VISIBLE){
            deviceManager.mFwUpdateListener = null;
            deviceManager.stopFwUpdate();
            upgradeView.setVisibility(View.GONE);
        }else {
            super.onBackPressed();
        }
    }

    @Override
    public void onFwProgress(BaseDevice device, int errno, float progress){
        // Callbacks can come from a thread other than the main thread, so all view work is posted
        // with runOnUiThread.
        runOnUiThread(new Runnable()  {
            @SuppressLint("DefaultLocale")
            @Override
            public void run() {
                if(errno >= 0){
                    // progress is scaled by 100 and truncated, so 0.425 shows as 42.
                    upgradeView.setProgress((int)(progress * 100));
                    //升级完成
                    if(errno == 2){
                        lgUtil.showToast(ActSetup.this,
                                ActSetup.this.getString(R.string.Update_UpEd));
                        upgradeView.setVisibility(View.GONE);
                    }
                }else{
                    // A negative code only shows a toast, in the same 8-hex-digit form as a failed
                    // start. The overlay stays visible until Back hides it.
                    lgUtil.showToast(ActSetup.this,
                            String.format(Locale.ENGLISH,"error:0x%08x",errno));
                }
            }
        });

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

}
