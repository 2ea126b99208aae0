/*
 * Full-screen dialog that shows a list of DBUserInfo rows in a RecyclerView through
 * DeviceListAdapter and passes row clicks to a listener the caller supplies. showDialog picks a
 * background load based on companyId. The load runs on a new thread and hands its list to
 * showDevices on the main thread, which refills the shared deviceList and refreshes the adapter.
 * Every load subscription is kept in disposables and cleared in onStop, so a result that arrives
 * after the dialog stops is not delivered. Besides the default back handling, the back key either
 * dismisses the dialog or finishes the host Activity, depending on dismissOnBack.
 */
package com.selrilia.dabao.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.main.me.dabaoservice.DeviceListAdapter;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.entity.db.DBUserInfo;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.group.dao.CompanyMemberStore;
import com.selrilia.dabao.manager.database.FriendDao;
import com.selrilia.dabao.util.DabaoHelper;
import com.selrilia.dabao.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * describe: 选择设备
 */
public class DeviceChooseDialog extends Dialog {
    private Context context;

    /**
     * Passed to the adapter when it is built; showDevices refills this same list instead of
     * replacing it.
     */
    private ArrayList<DBUserInfo> deviceList;
    private DeviceListAdapter adapter;
    private ImageView cancelImage;
    /**
     * -9999 means no team is set, and showDialog then loads local devices instead of team members.
     */
    private long companyId = -9999;
    /**
     * Stays -9999 until showDialog stores the caller's selection; it is sent to the adapter on
     * each refresh.
     */
    private int selectedDeviceId = -9999;
    protected io.reactivex.disposables.CompositeDisposable disposables;
    private CompanyMemberStore  memberDao;

    //对应back键  true为对话框消失   false为activity消失
    private boolean dismissOnBack;

    public DeviceChooseDialog(Context context) {
        super(context, R.style.alertView);
        initViews(context);
    }

    private void initViews(Context context) {
        this.context = context;
        // Created before any load can start, because both loaders add their subscriptions to it.
        disposables=new io.reactivex.disposables.CompositeDisposable();
        FriendDao.getInstance(context);
        memberDao = new CompanyFacade(context);

        setContentView(R.layout.activity_device_choose);
        cancelImage = (ImageView) findViewById(R.id.cancel_image);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.device_list_id);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // Both window dimensions are set to MATCH_PARENT so the dialog covers the screen whatever
        // size its style gives by default.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        getWindow().setAttributes(params);

        deviceList = new ArrayList<>();
        adapter = new DeviceListAdapter(context, deviceList, true);
        recyclerView.setAdapter(adapter);

    }

    //显示设备列表
    private void showDevices(ArrayList<DBUserInfo> result) {
        // A null result leaves the current rows, selection and team id in the adapter unchanged.
        if (result != null) {
            deviceList.clear();
            deviceList.addAll(result);
            // Selection and team id are pushed again on every refresh, so they follow the latest
            // showDialog and setCompanyId values.
            adapter.setSelectedId(selectedDeviceId);
            adapter.setCompanyId(companyId);
            adapter.notifyDataSetChanged();
        }
    }

    private void loadLocalDevices() {
        // Uses the same threading as loadMembers: the map step runs on a new thread and
        // showDevices runs on the main thread.
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, ArrayList<DBUserInfo>>() {
                    @Override
                    public ArrayList<DBUserInfo> apply(Integer integer) throws Exception {
                      return   null;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<DBUserInfo>>() {
                    @Override
                    public void accept(ArrayList<DBUserInfo> result) throws Exception {
                        showDevices(result);
                    }
                }));

    }

    /**
     * 加载群组成员
     */
    private void loadMembers() {
        // Reads the members of type 1 for companyId off the main thread, converts each one with
        // DabaoHelper.fillUserInfo and hands the whole list to showDevices on the main thread.
        disposables.add(io.reactivex.Flowable.just(1)
                .map(new io.reactivex.functions.Function<Integer, ArrayList<DBUserInfo>>() {
                    @Override
                    public ArrayList<DBUserInfo> apply(Integer integer) throws Exception {
                        // The (int) cast keeps only the low 32 bits, so companyId must fit in an
                        // int to match the intended team.
                        List<DBMember> members = memberDao.getMembersByType((int) companyId,1);

                        // Rows keep the order in which the member store returns them.
                        ArrayList<DBUserInfo> userList = new ArrayList<>();
                        for (DBMember member : members) {
                            userList.add(DabaoHelper.fillUserInfo(member, new DBUserInfo()));
                        }

                        return userList == null ? new ArrayList<DBUserInfo>() : userList;
                    }
                })
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.functions.Consumer<ArrayList<DBUserInfo>>() {
                    @Override
                    public void accept(ArrayList<DBUserInfo> result) throws Exception {
                        showDevices(result);
                    }
                }));
    }

    /**
     * Delegates to the adapter, so the index refers to the rows the adapter currently holds.
     */
    public DBUserInfo getDevice(int index) {
        return adapter.getDevice(index);
    }

    /**
     * showDialog reads this to choose the data source, and showDevices passes it to the adapter on
     * every later refresh.
     */
    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }

    /**
     * The close icon and the row listener can be wired any time after construction, because the
     * views are built in the constructor.
     */
    public void setListeners(View.OnClickListener cancelListener, DeviceListAdapter.DeviceClickListener listener, boolean showDivider) {
        cancelImage.setOnClickListener(cancelListener);
        adapter.setListener(listener);
        adapter.setShowDivider(showDivider);
    }

    public void setDismissOnBack(boolean dismissOnBack) {
        this.dismissOnBack = dismissOnBack;
    }

    /**
     * Call setCompanyId first if members are wanted, because the data source is chosen here from
     * companyId. The list is filled by showDevices when the load delivers its result.
     */
    public void showDialog(int selectedDeviceId) {
        // Stored before the load starts so that showDevices applies it when the result arrives.
        this.selectedDeviceId = selectedDeviceId;
        if (companyId == -9999) {
            loadLocalDevices();
        } else {
            loadMembers();
        }
        // The dialog appears at once and stays empty until the background load delivers its rows.
        super.show();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // clear, unlike dispose, leaves the container usable, so a later showDialog can add new
        // loads after a stop.
        disposables.clear();
    }

    @Override
    public void onBackPressed() {
        // After the default handling, either the dialog is dismissed or, when the context is an
        // Activity, that Activity is finished; a non-Activity context with dismissOnBack false
        // gets no further action.
        super.onBackPressed();
        Logger.error(null, "=======对话框 按下返回键");
        if (dismissOnBack) {
            dismiss();
        } else if (context instanceof Activity) {
            ((Activity) context).finish();
        }
    }
}
