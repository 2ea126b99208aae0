/*
 * Shows the photos found by MyPhotoPresenter in a three-column grid, with date headers spanning a
 * full row, and adds a bottom bar for selecting and deleting photos. The activity only builds the
 * widgets and one photoList that PhotoAdapter renders. It hands itself to the presenter as
 * MyPhotoView and forwards clicks and selection events to it. The presenter refills that list and
 * reads the adapter, label and flags through the getters below. Photos are reloaded in each
 * onResume, and updateEmptyState switches between the grid and the placeholder views.
 */
package com.selrilia.dabao.app.main.me.myphoto;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.UserInfo;
import com.selrilia.dabao.manager.SpaceItemDecoration;
import com.selrilia.dabao.util.DabaoHelper;
import com.veldevel.lib.util.ScreenUtils;

import java.util.ArrayList;

public class MyPhotoActivity extends BaseActivity implements View.OnClickListener,MyPhotoView,PhotoAdapter.OnSelectionListener {

    private RecyclerView photoListView;
    private RelativeLayout photoNullLayout;
    private ImageView noImageView;
    private TextView textNull;

    private RelativeLayout deleteBar;
    private TextView cancelText;
    private TextView checkAllText;
    private TextView deleteText;

    /**
     * The one list PhotoAdapter renders, holding String date headers and ScreenShot items; it is
     * created once in initData and only ever refilled in place by showPhotos and updatePhotos, so
     * the adapter keeps pointing at it.
     */
    private ArrayList<Object> photoList;

    /**
     * Whether every photo is currently checked, which decides the check-all label; the presenter
     * reads and flips it through isAllChecked and setAllChecked.
     */
    private boolean allChecked = false;

    private PhotoAdapter photoAdapter;

    private MyPhotoPresenter presenter;

    /**
     * Makes any item whose adapter view type is 1 fill all 3 grid columns, while other items take
     * one cell each; it reads photoAdapter when called, so it only works once initData has set the
     * adapter.
     */
    private GridLayoutManager.SpanSizeLookup spanSizeLookup = new GridLayoutManager.SpanSizeLookup(){

        @Override
        public int getSpanSize(int position){
            // 类型为1的条目占满一行
            if( photoAdapter.getItemViewType(position) == 1){
                return 3;
            }else{
                return 1;
            }
        }

    };

    /**
     * Picks the empty-state icon from the device type's suffix: a null or empty type or an
     * unmatched suffix keeps a_no_photo, while a type ending in _b, _be, _d or _de gets
     * b_no_photo, e.g. "x_de" gives b_no_photo.
     */
    private int getNoPhotoIcon( String type){
        int resId = R.mipmap.a_no_photo;
        if(!TextUtils.isEmpty(type)){
            if(type.endsWith("_b") || type.endsWith("_be") ){
                resId = R.mipmap.b_no_photo;
            }else if( type.endsWith("_d") || type.endsWith("_de") ){
                resId = R.mipmap.b_no_photo;
            }
        }
        return resId;
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_myphoto);
        photoListView = (RecyclerView) findViewById(R.id.photo_list_view);

        deleteBar = (RelativeLayout) findViewById(R.id.delete_bar);

        photoNullLayout = (RelativeLayout) findViewById(R.id.photo_null);
        noImageView = (ImageView) findViewById(R.id.no_image);
        textNull = (TextView) findViewById(R.id.text_null);

        cancelText = (TextView) findViewById(R.id.cancel_text);
        checkAllText = (TextView) findViewById(R.id.check_all_text);
        deleteText= (TextView) findViewById(R.id.delete_text);
    }

    @Override
    protected void initViews() {
        photoListView.addOnScrollListener(new ScrollListener());

        cancelText.setOnClickListener(this);
        checkAllText.setOnClickListener(this);
        deleteText.setOnClickListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        textNull.setText(R.string.no_photos);
        
        //从Intent中取得设备信息(userInfo)，根据其类型设置不同的图片
        Bundle bundle = getIntent().getExtras();
        // Only when the launching intent carries extras is device_info read and cast to UserInfo
        // to choose the icon; otherwise the layout's own image stays.
        if(bundle != null){
            Parcelable userInfo= bundle.getParcelable("device_info");
            noImageView.setImageResource(getNoPhotoIcon(((UserInfo)userInfo).getType()));
        }
        
        // The list and adapter must exist before the presenter is made and before onResume calls
        // loadPhotos, since showPhotos refills this list and notifies this adapter.
        photoList = new ArrayList<Object>();

        GridLayoutManager gridLayoutManager = new GridLayoutManager(this,3);
        gridLayoutManager.setSpanSizeLookup(spanSizeLookup);
        photoListView.setHasFixedSize(true);
        photoListView.setLayoutManager(gridLayoutManager);
        // Puts 2 dp gaps between grid cells, converted to pixels for the current screen.
        photoListView.addItemDecoration(new SpaceItemDecoration(ScreenUtils.dpToPx(2.0F)));
        photoAdapter = new PhotoAdapter(photoList,this);
        photoAdapter.setListener(this);
        // The same key is cleared in onDestroy, tying the adapter's cached images to this screen.
        photoAdapter.setCacheKey(MyPhotoActivity.class.getName());
        photoListView.setAdapter(photoAdapter);

        presenter = new MyPhotoPresenter(this,this);
        presenter.initPage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans the photo folders every time the screen comes back to the front, so files
        // changed while it was away are picked up.
        presenter.loadPhotos();
    }

    private class ScrollListener extends RecyclerView.OnScrollListener {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
            // Glide.with refuses a destroyed activity, so scroll events that arrive during
            // teardown are ignored.
            if(isFinishing() || isDestroyed()){
                return;
            }
            // Image loads are paused during any drag or fling and resumed only once scrolling
            // stops.
            switch (newState) {
                case RecyclerView.SCROLL_STATE_IDLE:
                    Glide.with(MyPhotoActivity.this).resumeRequests();
                    break;

                default:
                    Glide.with(MyPhotoActivity.this).pauseRequests();
                    break;
            }
        }
    }

    @Override
    public void showPhotos(ArrayList<Object> photos){
        // A null result is ignored, leaving the grid as it was.
        if(photos != null){
            photoList.clear();
            photoList.addAll(photos);
            photoAdapter.notifyDataSetChanged();
            updateEmptyState();
        }
    }

    @Override
    public RelativeLayout getDeleteBar() {
        return deleteBar;
    }
    
    /**
     * Unlike showPhotos, this only swaps the list contents; the caller must notify the adapter and
     * call updateEmptyState afterwards, as deleteSelected does on the main thread.
     */
    @Override
    public void updatePhotos(ArrayList<Object> photos) {
        if(photos != null){
            photoList.clear();
            photoList.addAll(photos);
        }
    }

    @Override
    public ArrayList<Object> getPhotoList() {
        return photoList;
    }

    @Override
    public void setAllChecked(boolean isAllChecked) {
        this.allChecked = isAllChecked;
    }

    @Override
    public boolean isAllChecked() {
        return allChecked;
    }

    @Override
    public TextView getCheckAllText() {
        return checkAllText;
    }

    @Override
    public void updateEmptyState(){
        // An empty list shows the placeholder, hides the grid and also hides the delete bar, since
        // nothing is left to delete; a non-empty list leaves the delete bar as it is.
        photoNullLayout.setVisibility( photoList.size() == 0 ? View.VISIBLE : View.GONE);
        noImageView.setVisibility( photoList.size() == 0 ? View.VISIBLE : View.GONE);
        textNull.setVisibility( photoList.size() == 0 ? View.VISIBLE : View.GONE);
        photoListView.setVisibility( photoList.size() == 0 ? View.GONE : View.VISIBLE);
        if( photoList.size() == 0 ){
            deleteBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSelectModeChanged(boolean isSelectMode) {
        // INVISIBLE rather than GONE keeps the bar's space in the layout when selection mode ends.
        deleteBar.setVisibility( isSelectMode ? View.VISIBLE : View.INVISIBLE);
    }

    @Override
    public void onSelectionChanged() {
        // Each check or uncheck makes the presenter recount the selection and refresh the
        // check-all label.
        presenter.updateCheckAllState();
    }

    @Override
    public PhotoAdapter getPhotoAdapter() {
        return photoAdapter;
    }

    @Override
    public void deliver(String data) {
        super.showMessage(data);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_text:
                presenter.unCheckAll();
                break;

            case R.id.check_all_text:
                presenter.toggleCheckAll();
                break;

            case R.id.delete_text:
                presenter.confirmDelete();
                break;

            default:
                break;
        }
    }

    @Override
    protected void saveData(Bundle savedInstanceState) {

    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the image cache stored under the key given to the adapter in initData.
        DabaoHelper.clearImageCache(MyPhotoActivity.class.getName());
    }

    /**
     * 获得标题控件
     */
    @Override
    public TextView getTitleView() {
        return super.getHeaderTitleView();
    }

    /**显示加载条*/
    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    /**取消加载条*/
    @Override
    public void hideLoadingDialog() {
        super.hideLoadingDialog();
    }
}
