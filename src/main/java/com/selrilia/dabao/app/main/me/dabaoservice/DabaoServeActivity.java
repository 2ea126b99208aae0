/*
 * Shows the service menu and the current company name, and lets the user switch company from a
 * popup. All loading is done by DabaoServePresenter, which calls back through the ServeView
 * methods here. initVariables finds the views and initData then uses them, so initVariables has to
 * run first. The same activity handles item clicks for both the menu list and the popup's company
 * list. The menu only responds to clicks after the presenter has enabled it.
 */
package com.selrilia.dabao.app.main.me.dabaoservice;

import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.selrilia.dabao.R;
import com.selrilia.dabao.app.base.BaseActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.MenuItem;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.view.CompanyPopup;
import com.veldevel.lib.util.PreferenceHelper;

import java.util.ArrayList;

public class DabaoServeActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
        PopupWindow.OnDismissListener,ServeView{
    /**
     * Static, so a single handler is shared by every instance of this activity, and onDestroy of
     * any instance clears all pending posts, including the delayed mask hide.
     */
    public static final ServeHandler handler = new ServeHandler();
    private ListView menuList;
    private TextView companyNameView;
    private MenuAdapter menuAdapter;
    private CompanyPopup companyPopup;
    private LinearLayout teamChooseLayout;
    private FrameLayout teamChooseButton;
    private View maskView;
    private DabaoServePresenter presenter;
    private ArrayList<MenuItem> menuItems;
    /**
     * Id of the stored company; 0 (the preference default) tells the presenter that nothing is
     * stored and the first company should be loaded.
     */
    private int companyId;
    @Override
    protected void saveData(Bundle savedInstanceState) {

    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        setHeaderTitle((CharSequence) getString(R.string.dabao_serve));
        PreferenceHelper prefHelper=PreferenceHelper.getInstance();
        prefHelper.initPrefs(this);
        // Uses the same per-user key that the presenter's selectCompany writes, so the last chosen
        // company is restored on the next visit. The stored long is narrowed to int.
        companyId=(int) prefHelper.getLong("currCompanyId_"+Constant.UID,0);
        menuItems=new ArrayList<>();
        menuAdapter=new MenuAdapter(this,menuItems);
        // The adapter keeps a reference to menuItems, so later updates change this list in place
        // rather than replacing it.
        menuList.setAdapter(menuAdapter);
        // The adapter must be attached before start, because start calls showMenus synchronously.
        presenter=new DabaoServePresenter(this,this);
        presenter.start(getIntent());
    }

    @Override
    protected void initVariables() {
        setContentView(R.layout.activity_dabaoserve);
        menuList=(ListView)findViewById(R.id.menu_recycle);
        companyNameView=(TextView)findViewById(R.id.companyname);
        teamChooseLayout=(LinearLayout)findViewById(R.id.team_choose_Layout);
        teamChooseButton=(FrameLayout)findViewById(R.id.team_choose_btn);
        maskView=findViewById(R.id.zhezhao_id);
        // The popup is created here so initViews can attach this activity as its item-click and
        // dismiss listener.
        companyPopup=new CompanyPopup(this);

    }

    @Override
    protected void initViews() {
        menuList.setOnItemClickListener(this);
        teamChooseButton.setOnClickListener(this);
        companyPopup.setItemClickListener(this);
        companyPopup.setOnDismissListener(this);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    public int getCompanyId() {
        return companyId;
    }

    @Override
    public void showMenus(ArrayList<MenuItem> items) {
        // A null list leaves the current menu unchanged.
        if(items==null){
            return;
        }
        // Clears and refills the list the adapter already holds, so notifyDataSetChanged shows the
        // new items without a new adapter.
        menuItems.clear();
        menuItems.addAll(items);
        menuAdapter.notifyDataSetChanged();
    }

    @Override
    public void setMenuHighlight(boolean isChoosable) {
        // True when the selected company has members. This flag both dims the items and gates
        // clicks in onItemClick.
        menuAdapter.setSelectable(isChoosable);
        menuAdapter.notifyDataSetChanged();
    }
    @Override
    public void showCompanyName(String companyName) {
        companyNameView.setText(companyName);
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog();
    }

    @Override
    public void hideLoading() {
        super.hideLoadingDialog();
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.team_choose_btn:
                companyPopup.showAt(teamChooseLayout);
                // The mask is shown together with the popup and hidden again in onDismiss.
                maskView.setVisibility(View.VISIBLE);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared handler so a pending mask hide does not run on a destroyed activity.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDismiss() {
        // Hides the mask 50 ms after the popup closes instead of at once.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                maskView.setVisibility(View.GONE);
            }
        },50);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Clicks from the popup's company list are told apart from menu clicks by the parent's id.
        if(parent.getId()==R.id.company_listview_choose){
            DBCompany company=companyPopup.getCompanies().get(position);
            presenter.selectCompany(company);
            companyPopup.dismiss();
        }else if(menuAdapter.isSelectable()){
            // Items built with isEnable false only show a "being built" message.
            if(!menuItems.get(position).isEnable){
                showMessage(getString(R.string.function_is_building));
                return;
            }
            // Positions map to fixed actions, matching the presenter's menu order. A position
            // above 3 does nothing.
            switch (position){
                case 0:
                    presenter.openRobotMain();
                    break;
                case 1:
                    presenter.openReception();
                    break;
                case 2:
                    presenter.openAttendanceReport();
                    break;
                case 3:
                    presenter.openVisitorsReport();
                    break;
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open company popup first, and the event is consumed so the activity stays
        // open.
        if(event.getKeyCode()==KeyEvent.KEYCODE_BACK&&companyPopup.isShowing()){
            companyPopup.dismiss();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    private static class ServeHandler extends Handler{};
}
