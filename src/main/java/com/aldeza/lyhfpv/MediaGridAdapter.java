/*
 * Backs a GridView of local media files: it holds the displayed MediaItem list, builds and binds
 * each cell through ViewHolder, and narrows the list to pictures or videos through MediaFilter.
 * Callers supply the full lists with setPrimaryItems or by assigning secondaryItems, then call
 * applyFilter to pick one list and a type. The filter copies the matching items into items, and
 * publishResults sorts them by path in descending order before the grid refreshes. Selection state
 * lives on each MediaItem. Removing an item deletes its file, the ".pic" thumbnail for videos, and
 * its entry in both source lists. Methods that change items synchronize on the list itself.
 */
package com.aldeza.lyhfpv;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.aldeza.lyhfpv.myview.lxImg;
import com.tools.lgUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.LinkOption;
import java.nio.file.attribute.BasicFileAttributeView;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import unnamed.BaseDevice;
import unnamed.FileUtil;
import com.bumptech.glide.Glide;
import unnamed.ViewFactory;

public class MediaGridAdapter extends BaseAdapter implements Filterable {
    /**
     * The rows the grid shows right now, after filtering and sorting. The list object is final, so
     * every synchronized block locks the same monitor.
     */
    public final List<MediaItem> items = new ArrayList<>();

    public GridView gridView=null;

    public Context context=null;

    /**
     * Full source lists that the filter reads from. They are never shown directly: the filter
     * copies the chosen one into items.
     */
    public List<MediaItem> primaryItems=null;
    public List<MediaItem> secondaryItems=null;

    public float thumbWidth=1000;
    public boolean selectMode=false;
    /**
     * The last type passed to applyFilter: -1 means no type filter, 0 means pictures, 1 means
     * videos.
     */
    public int filterType=-1;
    public boolean filterMode=false;
    public MediaFilter filter=null;

    public MediaGridAdapter(Context context, GridView grid) {
        super();
        this.context = context;
        this.gridView = grid;
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public Filter getFilter() {
        if (null == filter) {
            filter = new MediaFilter();
        }
        return filter;
    }

    @Override
    public Object getItem(int i) {
        return ((i < 0) || (i >= this.items.size())) ? null : this.items.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every position reports id 0, so the grid cannot tell rows apart by id.
        return 0;
    }

    @Override
    public View getView(int pos, View view, ViewGroup parent) {
        ViewHolder holder = null;
        // A fresh cell keeps its holder in the view tag, so a recycled cell skips inflating and
        // sizing and is only rebound.
        if (null == view) {
            holder = new ViewHolder(this.context, thumbWidth,parent,gridView);
            view = holder.itemView;
            view.setTag(holder);
        } else {
            holder = (ViewHolder)view.getTag();
        }

        MediaItem item = (MediaItem)this.getItem(pos);
        holder.bindItem(selectMode,item);
        return view;
    }

    public boolean getSelectMode(){
        return this.selectMode;
    }

    /**
     * Empty paths are ignored. Videos also lose their "<path>.pic" thumbnail, which is the same
     * file bindItem loads as the snapshot.
     */
    public void deleteFile(String pPath){
        if(TextUtils.isEmpty(pPath)) return;

        FileUtil.deleteFile(this.context,pPath);

        if(lgUtil.matchesExtension(pPath , "mp4","mov","avi")){
            FileUtil.deleteFile(this.context,pPath+".pic");
        }
    }

    // 0 clears, 1 selects all, anything else inverts the selection
    public void updateSelection(int pFlag){
        synchronized (this.items){
            for(MediaItem k : items){
                if(pFlag==0)
                    k.selected = false;
                else if(pFlag==1)
                    k.selected = true;
                else
                    k.selected = k.selected?false:true;
            }
        }

        this.notifyDataSetChanged();
    }

    public void setSelectMode(boolean pMode){
        this.selectMode = pMode;

        // Leaving or entering select mode always starts with nothing selected.
        this.updateSelection(0);
        this.notifyDataSetChanged();
    }

    public boolean hasSelected(){
        synchronized (this.items){
            for(MediaItem k : items){
                if(k==null) continue;
                if(k.selected) return true;
            }
        }

        return false;
    }

    public String [] getAllPaths(){
        List<String> paths = new ArrayList<>();
        synchronized (this.items){
            for(MediaItem k : items){
                if(k==null) continue;

                File f = new File(k.path);
                MediaItem.resolveInfo(k);

                paths.add(k.path);
            }
        }

        return paths.toArray(new String[0]);
    }

    /**
     * Deletes the file on disk before the item leaves the lists, and removes it through the
     * iterator so the loop over items stays valid.
     */
    public void removeSelected(){
        synchronized (this.items){
            Iterator<MediaItem> iterator = this.items.iterator();
            while (iterator.hasNext()) {
                MediaItem k = iterator.next();
                if(k.selected){
                    deleteFile(k.path);
                    iterator.remove();
                    dropFromLists(k);
                }
            }
        }

        this.notifyDataSetChanged();
    }

    /**
     * For each path, only the first item with that exact path is removed and its file deleted.
     * Paths that match no item are skipped.
     */
    public void removePaths(String [] pPaths){
        if(pPaths==null) return;

        synchronized (this.items){
            for(String p : pPaths) {
                Iterator<MediaItem> iterator = this.items.iterator();
                while (iterator.hasNext()){
                    MediaItem k = iterator.next();
                    if(p.equals(k.path)) {
                        deleteFile(k.path);
                        iterator.remove();
                        dropFromLists(k);

                        break;
                    }
                }
            }
        }

        this.notifyDataSetChanged();
    }

    // A removed item also leaves the lists the filter reads, so re-filtering does not bring it back.
    public void dropFromLists(MediaItem k){
        if(primaryItems!=null) primaryItems.remove(k);
        if(secondaryItems!=null) secondaryItems.remove(k);
    }

    public void setPrimaryItems(List<MediaItem> list){
        this.primaryItems = list;
    }

    /**
     * Replaces the shown rows without touching primaryItems or secondaryItems, so a later
     * applyFilter rebuilds items from those lists instead.
     */
    public void setItems(List<MediaItem> list){
        synchronized (this.items){
            this.items.clear();
            if(list!=null) this.items.addAll(list);
        }
        this.sortItems();
        this.notifyDataSetChanged();
    }

    public List<MediaItem> getListFor(boolean isSec){
        return isSec?this.secondaryItems:this.primaryItems;
    }

    public void setThumbWidth(float w){
        this.thumbWidth = w;
    }

    /**
     * Uses MediaItem.compareTo, which orders by path from highest to lowest.
     */
    public void sortItems(){
        synchronized (this.items){
            Collections.sort(this.items);
        }
    }

    /**
     * Stores the choice and sends it to the filter as a JSON string, for example
     * {"FilterMode":false,"FilterType":1}. Filter runs performFiltering off the UI thread, so
     * items only changes later, when publishResults runs.
     */
    public void applyFilter(boolean isSecondary,int filterType){
        this.filterMode = isSecondary;
        this.filterType = filterType;

        try {
            JSONObject cfg=new JSONObject();
            cfg.put("FilterMode",isSecondary);
            cfg.put("FilterType",filterType);
            this.getFilter().filter(cfg.toString());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Rebinds only a cell that is on screen now, found among the grid's child views. A match by
     * identity or by equal path ends the search, and an item with no visible cell is skipped.
     */
    public void refreshItemView(MediaItem item){
        if(this.gridView==null||item==null) return;

        for(int i=0;i<this.gridView.getChildCount();i++){
            View v=this.gridView.getChildAt(i);
            if(v==null) continue;

            Object h=v.getTag();
            if(!(h instanceof ViewHolder)) continue;

            ViewHolder holder=(ViewHolder)h;
            if(holder.item==item||holder.item.path.equals(item.path)){
                holder.bindItem(selectMode,item);
                break;
            }
        }
    }

    /**
     * One media file in the grid. Its type, date text and, for MOV files, duration are worked out
     * once in the constructor.
     */
    public static class MediaItem implements Comparable {
        public String path = null;
        public boolean selected = false;
        public String duration = null;//minutes:seconds
        public String dateText = null;
        public boolean flagged = false;
        public lgUtil.FileType fileType = lgUtil.FileType.Nil;

        public MediaItem(String p){
            this.path = p;
            this.fileType = lgUtil.getFileType(p);
            // The date shown comes from the digits in the file name, not from the file's
            // attributes.
            this.dateText = formatFileTime(p);

            if(this.fileType== lgUtil.FileType.MOV){
                String [] timeText = new String[1];
                this.duration = probeMedia(p,timeText);
            }
        }

        public static BaseDevice.FileInfo resolveInfo(MediaItem item){
            return null;
        }

        public boolean existsOnDisk(){
            File f=new File(this.path);
            return f.exists();
        }

        public int compareByPath(final MediaItem other){
            if(TextUtils.isEmpty(this.path)) return 0;

            // Compares the other path to this one, which reverses the natural order. For example,
            // "b.jpg" sorts before "a.jpg". An empty path here counts as equal to anything.
            return other.path.compareTo(this.path);
        }

        @Override
        public int compareTo(Object other) {
            return this.compareByPath((MediaItem)other);
        }

        // Returns the duration text of a video and puts the file's date into timeText[0]
        public String probeMedia(String filePath,String [] timeText) {
            // Returns null at once for an empty path or a path that is not an existing regular
            // file.
            File f=(TextUtils.isEmpty(filePath)?null:new File(filePath));
            if((f!=null)&&f.isFile()&&f.exists()){

            }else{
                return null;
            }

            String timeString= null;

            try {
                int bitRate = 0;
                String bitRateString = null;

                if (lgUtil.matchesExtension(filePath,"jpg","png","jpeg")) {
                    BitmapFactory.Options option = new BitmapFactory.Options();
                    // Reads only the image bounds, without decoding pixels. Nothing from the
                    // result is kept.
                    option.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(filePath, option);
                }else if (lgUtil.matchesExtension(filePath,"mov","avi","mp4")) {
                    int dur = 0;
                    String time = null, format = null;
                    MediaMetadataRetriever media = null;
                    try {
                        media = new MediaMetadataRetriever();
                        media.setDataSource(f.getAbsolutePath());

                        media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
                        media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
                        time = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                        bitRateString = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE);
                        format = media.extractMetadata(MediaMetadataRetriever.METADATA_KEY_MIMETYPE);
                    } catch (final Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        // Released after a failed read too.
                        try { if (media != null) media.release(); } catch (Exception ignored) { }
                    }

                    // The duration is in milliseconds, so it is cut to whole seconds. For example,
                    // "125400" becomes 125.
                    dur = (time==null ? 0 : Integer.parseInt(time) / 1000);

                    // dur / 60 is integer division before it is widened to float, so 125 seconds
                    // gives min 2 and seconds 5, formatted as "02:05". Durations of 100 minutes or
                    // more print three minute digits.
                    float min = dur / 60;
                    float seconds = dur % 60;

                    bitRate = (bitRateString==null ? 0 : Integer.parseInt(bitRateString));

                    timeString = String.format(Locale.ENGLISH,"%02d:%02d", (int) min,(int)seconds);

                    bitRateString = "Duration:" + timeString + "\nBitrate:" +
                            lgUtil.formatSizeBinary(bitRate) + "/s\nFormat:" +
                            (format==null?"*":format) + "\n";
                }

                String createdTimeStr=null,modifiedTimeString=null;
                // Creation time can only be read through java.nio.file from API 26 (O). Older
                // devices fall back to the last-modified time.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    BasicFileAttributeView basicView = Files.getFileAttributeView(f.toPath(), BasicFileAttributeView.class,  LinkOption.NOFOLLOW_LINKS);
                    BasicFileAttributes basicAttributes = basicView.readAttributes();

                    createdTimeStr=   lgUtil.formatTimestamp(null,basicAttributes.creationTime().toMillis());
                    modifiedTimeString = lgUtil.formatTimestamp(null,basicAttributes.lastModifiedTime().toMillis());
                }else {
                    modifiedTimeString = lgUtil.formatTimestamp(null,f.lastModified());
                }

                // The creation time wins when it formats to non-empty text, otherwise the modified
                // time is used. Any exception in this block makes the method return null, even if
                // a duration was already computed.
                timeText[0] = (!TextUtils.isEmpty(createdTimeStr)?createdTimeStr:modifiedTimeString);
            } catch (final Exception ex) {
                ex.printStackTrace();
                return null;
            }

            return timeString;
        }

        /**
         * Returns -1 for an unknown type, 1 for a picture and 0 otherwise. getMovFlag does the
         * same for videos, and MediaFilter keeps an item only when the matching flag is 1.
         */
        public int getPicFlag(){
            return this.fileType== lgUtil.FileType.Nil?-1:(this.fileType== lgUtil.FileType.PIC?1:0);
        }

        public int getMovFlag(){
            return this.fileType== lgUtil.FileType.Nil?-1:(this.fileType== lgUtil.FileType.MOV?1:0);
        }
    }

    /**
     * Holds one inflated grid cell and its child views. It sizes them once from the grid geometry,
     * and bindItem refills them each time the cell is reused.
     */
    public static class ViewHolder implements View.OnClickListener {
        public Context context=null;
        public View itemView=null;

        public MediaItem item=null;
        public ImageView snapshotImage,checkImage,flagImage,tficonImage;
        public TextView timeText,titleText,downloadText;
        public lxImg downloadButton;
        public ViewGroup downloadMainView,downloadingView;

        public float MAX_WIDTH = 240;
        public float MAX_HEIGHT = 240;
        public float barWidth=150,barHeight=30;
        public final Handler mainHandler = new Handler(Looper.getMainLooper());

        public ViewHolder(Context ctx,float defWidth,ViewGroup contView,GridView gridView){
            this.context = ctx;

            this.itemView = LayoutInflater.from(ctx).inflate(R.layout.imagelayout, contView,false);

            this.snapshotImage= (ImageView)this.itemView.findViewById(R.id.snapshot_image);
            this.checkImage= (ImageView)this.itemView.findViewById(R.id.check_image);
            this.flagImage = (ImageView)this.itemView.findViewById(R.id.flag_image);
            this.timeText= (TextView)this.itemView.findViewById(R.id.timeText);
            this.titleText= (TextView)this.itemView.findViewById(R.id.titleText);

            this.downloadMainView = (ViewGroup) this.itemView.findViewById (R.id.dl_mainview);
            this.downloadingView = (ViewGroup) this.itemView.findViewById (R.id.dling_view);
            this.downloadText = (TextView) this.itemView.findViewById (R.id.dl_Text);
            this.tficonImage = (ImageView) this.itemView.findViewById(R.id.tficon_image);
            this.downloadButton= (lxImg) this.itemView.findViewById(R.id.donload_image);

            this.downloadButton.setStateImages(false, R.drawable.album_download_nor, R.drawable.album_download_sel);

            this.downloadButton.setTag(this);
            this.downloadButton.setOnClickListener(this);

            // Spacing and column count come from the GridView, so they reflect whatever the grid
            // has been set to when the first cell is inflated.
            float w= contView.getWidth(),
                    spacing = gridView.getHorizontalSpacing()
                    ,cols = gridView.getNumColumns();

            // the container may not be laid out yet
            if(w< 1)
                w = defWidth;

            // The cell width splits the row width between columns after removing the gaps, and the
            // height is 60% of that. For example, w=1000, 3 columns and spacing 10 give col≈326.7,
            // row=196 and pad≈33.3 for the check mark.
            final float col = (w-(cols-1)*spacing)/cols,row = col * 0.6f,pad = row*0.17f;
            float ww=0;

            lgUtil.setViewSizeAbsList(0,0,col,row,this.itemView);
            lgUtil.setViewFrameLayout(0,0,col, row,snapshotImage);
            lgUtil.setViewFrameLayout(col-pad-5,5,pad, pad,this.checkImage);

            // Flag and download icons are centred, with a side of 30% of the cell height. The type
            // icon sits in the bottom-right corner with the same side.
            ww = (col-row*0.3f);
            lgUtil.setViewFrameLayout(ww/2,(row-row*0.3f)/2,row*0.3f, row*0.3f,this.flagImage);
            lgUtil.setViewFrameLayout(ww/2,(row-row*0.3f)/2,row*0.3f, row*0.3f,this.downloadButton);
            lgUtil.setViewFrameLayout(ww,row-row*0.3f,row*0.3f, row*0.3f,this.tficonImage);

            lgUtil.setViewFrameLayout(0,(row-row*0.25f),col,row*0.25f,this.timeText);
            lgUtil.setViewFrameLayout(0,0,col,row*0.25f,this.titleText );

            // The progress frame spans 90% of the width left after two icon widths. The bar inside
            // is inset by 2 px on each side horizontally and 1 px vertically, and setProgress
            // relies on those offsets.
            ww = (col-row*0.3f*2)*0.9f;
            final float barFrameHeight = row*0.135f;
            this.barWidth = ww - 2*2;
            this.barHeight = barFrameHeight - 1*2;

            ViewFactory.setFrame((col-ww)/2f,(row-barFrameHeight)-spacing*2
                    ,ww,barFrameHeight,this.downloadMainView);

            ViewFactory.setFrame(0,0,ww,barFrameHeight,this.downloadText);

            lgUtil.setRoundedBackground(Color.TRANSPARENT,1,Color.WHITE, barFrameHeight/2f,this.downloadMainView);
            lgUtil.setRoundedBackground(0xFF62B3D1,0,0,this.barHeight/2f,this.downloadingView);

            this.timeText.setTextSize(TypedValue.COMPLEX_UNIT_PX, row*0.25f*0.5f);
            this.titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, row*0.25f*0.5f);
            this.downloadText.setTextSize(TypedValue.COMPLEX_UNIT_PX, barFrameHeight*0.5f);
        }

        /**
         * Clamps the ratio to 0..1. The fill width grows with progress, but its height is capped
         * at barHeight and centred. For example, barWidth 200, barHeight 20 and 0.05 give a 10×10
         * fill at y=6 and the text "5%".
         */
        public void setProgress(float pRatio){
            float progress = pRatio;

            if(progress > 1.0f) progress = 1.0f;
            else if(progress < 0.0f) progress = 0;

            float bh=this.barWidth * progress;
            bh = Math.min(bh,this.barHeight);

            ViewFactory.setFrame(2,1+(this.barHeight-bh)/2,this.barWidth*progress,bh,this.downloadingView);

            String txt=String.format(Locale.ENGLISH, "%.0f%%", progress * 100.0f);

            downloadText.setText(txt);

            String.format(Locale.ENGLISH ,"onSdFileDownloadCbk:  %5.1f%%  [%5.1f %5.1f %5.1f]   %b", (progress * 100.0f),barWidth*progress,barWidth,bh,lgUtil.isMainThread());
        }

        public final void toggleSelection(boolean pSelect) {
            MediaItem.resolveInfo(item);
        }

        /**
         * A null item leaves the cell as it was last bound. Otherwise every field is reset,
         * because a recycled cell still shows its previous item.
         */
        public void bindItem(boolean pSelectMode, MediaItem pItem) {
            if(pItem==null) return;
            this.item = pItem;

            boolean isVideo = lgUtil.matchesExtension(item.path,"mp4","mov","avi");
            // Videos show the "<path>.pic" thumbnail next to the file, and other files load the
            // file itself.
            Glide.with(this.context).load(isVideo?(item.path+".pic"):item.path).into(this.snapshotImage);
            this.flagImage.setVisibility(isVideo&&this.item.existsOnDisk()?View.VISIBLE:View.GONE);

            // The check mark is visible only in select mode, and its image reflects the item's own
            // selected flag.
            checkImage.setVisibility(pSelectMode?View.VISIBLE:View.GONE);
            checkImage.setImageResource(pItem.selected ? R.drawable.check_sel : R.drawable.check_nor);

            this.timeText.setVisibility(isVideo?View.VISIBLE:View.GONE);
            this.timeText.setText(pItem.duration);
            this.titleText.setText(pItem.dateText);

            // The type icon, download button and progress frame show only when resolveInfo returns
            // non-null. As written here, it returns null, so they stay hidden.
            this.tficonImage.setVisibility(MediaItem.resolveInfo(pItem)== null?View.GONE:View.VISIBLE);
            this.downloadButton.setVisibility(MediaItem.resolveInfo(pItem)== null?View.GONE:View.VISIBLE);
            this.downloadMainView.setVisibility(MediaItem.resolveInfo(pItem)== null?View.GONE:View.VISIBLE);

            MediaItem.resolveInfo(this.item);

            // Resets the progress bar and label to 0% for the newly bound item.
            this.setProgress(0);
        }

        @Override
        public void onClick(View view) {
            if(this.downloadButton==view){
                this.toggleSelection(!this.downloadButton.getSel());
            }
        }
    }

    // The constraint is a JSON object with "FilterMode" (secondary list) and "FilterType" (0 pictures, 1 videos)
    public class MediaFilter extends  Filter {
        @Override
        public FilterResults performFiltering(CharSequence constraint) {
            // A missing, null or unparsable key falls back to -1 and false, which means the
            // primary list with no type filtering.
            int filterType=-1;
            boolean filterMode=false;
            try {
                JSONObject o = new JSONObject(constraint.toString());
                filterType =(!o.has("FilterType")||o.isNull("FilterType") ? -1:o.getInt("FilterType"));
                filterMode =(!o.has("FilterMode")||o.isNull("FilterMode")? false:o.getBoolean("FilterMode"));
            }catch (Exception e){
            }

            // Reads the outer adapter's current primaryItems or secondaryItems list, not the
            // displayed items.
            List<MediaItem> items=getListFor(filterMode);
            long start=System.currentTimeMillis();
            FilterResults result = new FilterResults();

            List<MediaItem> newItems = new ArrayList<>();

            try {
                // An empty constraint or a type of -1 passes the whole source list through
                // unchanged.
                if(!TextUtils.isEmpty(constraint)&&filterType!=-1){
                    if(items!=null) {
                        for(MediaItem k : items){
                            // Type 0 keeps only pictures and type 1 keeps only videos. Any other
                            // value, such as 2, makes the condition false, so every item is kept.
                            if(filterType==0 ? k.getPicFlag()!=1 : filterType==1&&k.getMovFlag()!=1){
                                continue;
                            }
                            newItems.add(k);
                        }
                    }
                }else{
                    // Hands over the source list object itself, not a copy. publishResults then
                    // copies its elements into items.
                    newItems=items;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            result.values = newItems;
            result.count = newItems.size();

            long end=System.currentTimeMillis();
            return result;
        }

        @Override
        public void publishResults(CharSequence constraint, FilterResults results) {
            // Runs on the UI thread. Clearing and refilling under the lock keeps other
            // synchronized methods from seeing a half-built list.
            synchronized(getItems(MediaGridAdapter.this)) {
                getItems(MediaGridAdapter.this).clear();

                // With no results, items stays empty and the grid shows nothing.
                if(results!=null&&results.count>0)
                    getItems(MediaGridAdapter.this).addAll((List<MediaItem>) results.values);

                sortItems();
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Gives the inner filter direct access to the live list, not a copy.
     */
    public static List<MediaItem> getItems(MediaGridAdapter pAdapter){return pAdapter.items;}

    // Turns the first run of digits (yyyyMMddHHmmss) in a file name into "yyyy-MM-dd HH:mm:ss"
    public static String formatFileTime(String pName) {
        String name=(pName==null?null:(new File(pName).getName()));
        if (name == null) return null;

        StringBuilder str = new StringBuilder();
        // Collects only the first run of digits: the loop stops at the first non-digit after any
        // digit.
        for (int i = 0, flag = 0; i < name.length(); i++) {
            char c = name.charAt(i);

            if (c >= '0' && c <= '9') {
                str.append(c);
                flag = 1;
            } else if (flag != 0) {
                break;
            }
        }

        // With fewer than 14 digits, the bare file name is returned unchanged, for example
        // "clip12.mp4".
        if(str.length()<14) return name;

        // Slices the digits as 4-2-2 2:2:2, so "12345678901234" becomes "1234-56-78 90:12:34". Any
        // digits after the 14th are dropped.
        name = (str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8) + " " + str.substring(8, 10) + ":" + str.substring(10, 12) + ":" + str.substring(12, 14));
        return name;
    }
}
