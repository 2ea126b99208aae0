/*
 * Drives the service screen. start builds the menu, then restores the stored company (or picks the
 * first one available). selectCompany is the common end point: it persists the id, shows the name
 * and loads that company's members, and the menu is enabled only when that member list is not
 * empty. Database reads run as RxJava Flowables on a new thread, deliver on the Android main
 * thread, and are kept in the inherited disposables. The open* methods read currentCompany, which
 * only selectCompany assigns.
 */
package com.selrilia.dabao.app.main.me.dabaoservice;

import android.content.Context;
import android.content.Intent;

import com.selrilia.dabao.app.base.BasePresenter;
import com.selrilia.dabao.app.main.life.reception.main.ReceptionActivity;
import com.selrilia.dabao.app.main.me.servicereport.attendance.AttendanceReportActivity;
import com.selrilia.dabao.app.main.me.servicereport.visitors.VisitorsReportActivity;
import com.selrilia.dabao.app.main.robot.newrobot.RobotMainActivity;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.MenuItem;
import com.selrilia.dabao.entity.db.DBCompany;
import com.selrilia.dabao.entity.db.DBMember;
import com.selrilia.dabao.manager.data.CompanyFacade;
import com.selrilia.dabao.manager.database.CompanyDBManager;
import com.veldevel.lib.util.PreferenceHelper;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class DabaoServePresenter extends BasePresenter{
    private ServeView view;
    private final CompanyFacade companyDao;
    /**
     * Set only by selectCompany, and used for the company id passed to the report and robot
     * screens.
     */
    private DBCompany currentCompany;
    public DabaoServePresenter(Context context,ServeView view){
        super(context);
        this.view=view;
        companyDao = new CompanyFacade(context);
    }

    /**
     * 读取默认的管理员
     */
    private void readDefaultAdmin(Intent intent){
        intent.getIntExtra("defaultAdmin",3);
    }

    /**
     * 加载团队下的成员列表
     */
    private void loadMembers(final long companyId) {
        view.showLoadingDialog();
        // Runs the member query off the main thread and delivers the result back on the main
        // thread so the view can be updated.
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, List<DBMember>>() {
            @Override
            public List<DBMember> apply(Integer integer) throws Exception {
                List<DBMember> list = companyDao.getMembersByType((int) companyId, 1);
                // A null result becomes an empty list, which disables the menu instead of failing
                // in accept.
                return list == null ? new ArrayList<DBMember>() : list;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DBMember>>() {
            @Override
            public void accept(List<DBMember> list) throws Exception {
                view.hideLoading();
                boolean noMembers=list.size()==0;
                // For example, two members give size 2, so noMembers is false and the menu becomes
                // clickable. With zero members it is dimmed.
                view.setMenuHighlight(!noMembers);
            }
        }));
    }

    /**
     * 加载菜单项
     */
    private void loadMenuItems(){
        ArrayList<MenuItem> items=new ArrayList<>();
        // Builds one item per entry in MYCENTER_MODULE_NAME and takes the logo at the same index,
        // so the logo array must be at least as long as the name array.
        for(int i=0;i<Constant.MYCENTER_MODULE_NAME.length;i++){
            items.add(new MenuItem(context.getResources().getString(Constant.MYCENTER_MODULE_NAME[i]),
                    Constant.MYCENTER_MODULE_LOGO[i],i==0||i==1||i==2||i==3));
        }
        view.showMenus(items);
    }

    /**
     *加载第一个团队
     */
    private void loadFirstCompany(){
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, List<DBCompany>>() {
            @Override
            public List<DBCompany> apply( Integer integer) throws Exception {
                // An account starting with "ldm" gets every company. Any other account, or a null
                // account, gets only the companies that have members.
                List<DBCompany> com=Constant.ACCOUNT!=null&&Constant.ACCOUNT.startsWith("ldm")?
                        CompanyDBManager.getInstance().queryAllCompanies():
                        CompanyDBManager.getInstance().queryCompaniesOfMembers();
                return com;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DBCompany>>() {
            @Override
            public void accept(List<DBCompany> list) throws Exception {
                // An empty result selects nothing, so no company name is shown and the menu stays
                // in its default state.
                if(!list.isEmpty()){
                    selectCompany(list.get(0));
                }
            }
        }));
    }

    /**
     * 获取当前的团队,然后加载其下的成员，如果没有团队则显示第一个
     */
    private void restoreCompany(){
        // A stored id of 0 means nothing has been saved yet, so the first available company is
        // used.
        if(view.getCompanyId()==0){
            loadFirstCompany();
        }else {
            view.showLoadingDialog();
            disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, DBCompany>() {
                @Override
                public DBCompany apply( Integer integer) throws Exception {
                    // Looks the stored id up again so the name and members come from the database.
                    return companyDao.getCompany(view.getCompanyId());
                }
            }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<DBCompany>() {
                @Override
                public void accept( DBCompany dbCompany) throws Exception {
                    view.hideLoading();
                    selectCompany(dbCompany);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {
                    // If the lookup fails, the first company from the members query is used
                    // instead.
                    loadCompanyList();
                }
            }));
        }
    }

    /**
     * 加载第一个团队下的信息
     */
    private void loadCompanyList(){
        view.showLoadingDialog();
        disposables.add(io.reactivex.Flowable.just(1).map(new Function<Integer, List<DBCompany>>() {
            @Override
            public List<DBCompany> apply(Integer integer) throws Exception {
                List<DBCompany> com=CompanyDBManager.getInstance().queryCompaniesOfMembers();
                // A null result becomes an empty list, so the size check below selects nothing.
                return com==null?new ArrayList<DBCompany>():com;
            }
        }).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<List<DBCompany>>() {
            @Override
            public void accept(List<DBCompany> list) throws Exception {
                view.hideLoading();
                boolean isSelectable=list.size()!=0;
                if(isSelectable){
                    selectCompany(list.get(0));
                }

            }
        }));
    }

    public void start(Intent intent){
        // Order matters: the menu exists before restoreCompany can enable or dim it.
        readDefaultAdmin(intent);
        loadMenuItems();
        restoreCompany();
    }


    public void selectCompany(DBCompany company){
        PreferenceHelper prefHelper=PreferenceHelper.getInstance();
        // The editor is initialised before putLong, and the value is written by commit.
        prefHelper.initEditor(context);
        // Written under the key the activity reads at startup, so this choice is restored on the
        // next visit.
        prefHelper.putLong("currCompanyId_"+ Constant.UID, company.getCompanyId());
        prefHelper.commit();
        currentCompany=company;
        view.showCompanyName(company.getName());
        // Loading the members decides whether the menu becomes clickable for this company.
        loadMembers(company.getCompanyId());
    }

    /**
     * 打开接待页面
     */
    public void openReception(){
        Intent intent=new Intent(context,ReceptionActivity.class);
        context.startActivity(intent);
    }
    /**
     * 打开访客报表
     */
    public void openVisitorsReport(){
        // Uses the company chosen most recently through selectCompany.
        VisitorsReportActivity.start(context,currentCompany.getCompanyId());
    }

    /**
     * 打开机器人管理
     */
    public void openRobotMain(){
        Intent intent=new Intent(context,RobotMainActivity.class);
        // Passes the company id together with a fixed "defaultAdmin" value of 2 to the robot
        // screen.
        intent.putExtra("defaultAdmin", 2);
        intent.putExtra("currentcompanyid",currentCompany.getCompanyId());
        context.startActivity(intent);
    }

    /**
     * 打开员工考勤表
     */
    public void openAttendanceReport(){
        AttendanceReportActivity.start(context,currentCompany.getCompanyId());
    }
}
