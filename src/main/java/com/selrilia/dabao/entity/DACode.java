/*
 * Collects statistics records in a memory buffer and saves them in batches on one background
 * thread; it also defines int codes for pages and their actions. addData appends a record and
 * calls doWrite(true), which flushes only once the buffer holds MAX_SIZE entries, while
 * doWrite(false) flushes whatever is held. A flush, under the mObject lock, copies and empties the
 * buffer, sets mIsRemoving, and gives the copy to the executor. There it is split into
 * FunctionBean and ErrorBean lists for DataStatisticsUtil, and the flag is then cleared. While the
 * flag is set, doWrite returns without flushing, so at most one batch is in flight.
 */
package com.selrilia.dabao.entity;

import com.selrilia.dabao.util.DataStatisticsUtil;
import com.selrilia.dabao.util.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single shared instance owns the buffer, the flag and the executor, so every caller adds to the
 * same batch.
 */
public final class DACode {

    /**
     * Private so that the only instance is the one Holder creates.
     */
    private DACode() {}

    /**
     * The nested holder delays construction until getInstance first touches Holder; JVM class
     * initialization runs once and is synchronized, so concurrent first calls still get one
     * instance.
     */
    private static class Holder {
        public final static DACode INSTANCE = new DACode();
    }
    /**
     * Returns the same object on every call; nothing in this class resets or replaces it.
     */
    public static DACode getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * Pending records of any type; only FunctionBean and ErrorBean entries reach storage, while
     * other objects and nulls are accepted here but dropped when a batch is split.
     */
    private LinkedList<Object> mDataCache = new LinkedList<>();
    /**
     * Threshold for doWrite(true): with 19 entries held, the next addData brings the size to 20
     * and starts a flush; the check uses >=, so a buffer that grew past 20 also flushes.
     */
    public static final int MAX_SIZE = 20;

    /**
     * 向缓冲区添加数据
     * */
    public void addData(Object o) {
        // Logs the size before the new entry is added, so the number shown is one less than the
        // size doWrite then checks.
        Logger.error(null, "cache start data List size=" + mDataCache.size());
        mDataCache.add(o);
        // Limited write: nothing is saved until the buffer reaches MAX_SIZE, so up to 19 entries
        // can wait here for a later add or a doWrite(false) call.
        doWrite(true);
    }

    /**
     * True from the moment a batch is handed to the executor until both save calls for it return;
     * read and written only inside blocks synchronized on mObject.
     */
    private boolean mIsRemoving = false;
    /**
     * Lock for mIsRemoving and for the copy-and-clear of mDataCache in doWrite.
     */
    private final Object mObject = new Object();

    /**
     * 写入数据库
     * @param limit 是否指定最大容量
     * */
    public void doWrite(boolean limit) {
        // Holding the lock across the flag check, the copy and the clear keeps two callers from
        // both starting a flush or both copying the same entries.
        synchronized (mObject) {
            // A batch is already being saved: return without touching the buffer, even when limit
            // is false, so the entries stay for the next call that finds the flag cleared.
            if(mIsRemoving) return;
        // With limit false a flush happens at any size, including an empty buffer, which still
        // submits a task that passes two empty lists to the save methods.
        if(mDataCache.size() >= MAX_SIZE || !limit){
            Logger.error(null, "cache write to database, data list size=" + mDataCache.size());
            // Set inside the lock before the task is submitted, so no other doWrite can start a
            // second batch before this one finishes.
            mIsRemoving = true;
            // Copy, then clear: the task works on its own list, while later addData calls fill the
            // emptied buffer without changing the batch being saved.
            final ArrayList<Object> tempList = new ArrayList<>();
            tempList.addAll(mDataCache);
            mDataCache.clear();
            // Saving runs on the single-thread executor, so the caller of addData or doWrite
            // returns without waiting for storage.
            mExecutor.execute(new Runnable() {
                @Override
                public void run() {
                    LinkedList<FunctionBean> functions = new LinkedList<>();
                    LinkedList<ErrorBean> errors = new LinkedList<>();
                    // Splits the copy by runtime type and keeps the original order within each
                    // list; an entry of neither type is skipped.
                    for(Object o:tempList){
                        if(o != null && o instanceof FunctionBean) functions.add((FunctionBean) o);
                        else if(o != null && o instanceof ErrorBean) errors.add((ErrorBean) o);
                    }
                    // Functions are saved before errors, and the flag is cleared only after both
                    // calls return.
                    DataStatisticsUtil.saveFunctions(functions);
                    DataStatisticsUtil.saveErrors(errors);
                    // Cleared under the same lock so the next doWrite sees it; entries added while
                    // this batch ran are not flushed here and wait for the next doWrite call.
                    synchronized (mObject) {
                        mIsRemoving = false;
                    }
                }
            });
        }
        }
    }

    /**
     * Initialized with the other instance fields when the singleton is built, so it exists before
     * any doWrite call even though it is declared below it; its one worker thread runs submitted
     * batches one after another.
     */
    private ExecutorService mExecutor = Executors.newSingleThreadExecutor();




    /**
     * Each PAGE_ value p owns the FUNCTION_ values from p*256+1 upward: page 1 gives 257, 258 and
     * 259, so one page's codes cannot overlap another's while a page has fewer than 256 of them.
     */
    public static final int PAGE_DENGLUYEMIAN = 1;
    public static final int FUNCTION_DENGLUYEMIAN_DENGLU = 257;
    public static final int FUNCTION_DENGLUYEMIAN_MIMAMINGANWENQIEHUAN = 258;
    public static final int FUNCTION_DENGLUYEMIAN_XUANZEGUOJIA = 259;

    /**
     * Page 2: 2*256 = 512, so its codes run from 513 to 518.
     */
    public static final int PAGE_ZHUCEZHANGHAO = 2;
    public static final int FUNCTION_ZHUCEZHANGHAO_CHUANGJIANZHANGHAO = 513;
    public static final int FUNCTION_ZHUCEZHANGHAO_ZHUCEXIEYI = 514;
    public static final int FUNCTION_ZHUCEZHANGHAO_XUANZEGUOJIA = 515;
    public static final int FUNCTION_ZHUCEZHANGHAO_HUOQUYANZHENGMA = 516;
    public static final int FUNCTION_ZHUCEZHANGHAO_MIMAMINGANWENQIEHUAN = 517;
    public static final int FUNCTION_ZHUCEZHANGHAO_WANCHENGZHUCE = 518;

    /**
     * Page 3: 3*256+1 = 769, up to 772.
     */
    public static final int PAGE_WANGJIMIMA = 3;
    public static final int FUNCTION_WANGJIMIMA_WANGJIMIMA = 769;
    public static final int FUNCTION_WANGJIMIMA_XUANZEGUOJIA = 770;
    public static final int FUNCTION_WANGJIMIMA_MIMAMINGANWENQIEHUAN = 771;
    public static final int FUNCTION_WANGJIMIMA_ZHAOHUIMIMA = 772;

    /**
     * Page 4 starts at 4*256+1 = 1025 and runs to 1032.
     */
    public static final int PAGE_ZHIHUIHUA = 4;
    public static final int FUNCTION_ZHIHUIHUA_TIANJIAHAOYOU = 1025;
    public static final int FUNCTION_ZHIHUIHUA_SAOYISAO = 1026;
    public static final int FUNCTION_ZHIHUIHUA_FAQIQUNLIAO = 1027;
    public static final int FUNCTION_ZHIHUIHUA_SOUSUOXIAOXI = 1028;
    public static final int FUNCTION_ZHIHUIHUA_TONGXUNLU = 1029;
    public static final int FUNCTION_ZHIHUIHUA_SOUSUOTONGXUNLU = 1030;
    public static final int FUNCTION_ZHIHUIHUA_XINPENGYOU = 1031;
    public static final int FUNCTION_ZHIHUIHUA_QUNLIAO = 1032;

    /**
     * Page 5: 1281 to 1289.
     */
    public static final int PAGE_DANLIAO = 5;
    public static final int FUNCTION_DANLIAO_WENZILIAOTIAN = 1281;
    public static final int FUNCTION_DANLIAO_YUYINLIAOTIAN = 1282;
    public static final int FUNCTION_DANLIAO_FASONGTUPIAN = 1283;
    public static final int FUNCTION_DANLIAO_YINSHIPINLIAOTIAN = 1284;
    public static final int FUNCTION_DANLIAO_FASONGWENJIAN = 1285;
    public static final int FUNCTION_DANLIAO_HAOYOUXIANGQING = 1286;
    public static final int FUNCTION_DANLIAO_CHAKANHAOYOUDATU = 1287;
    public static final int FUNCTION_DANLIAO_XIUGAIHAOYOUBEIZHU = 1288;
    public static final int FUNCTION_DANLIAO_QINGKONGLIAOTIANJILU = 1289;

    /**
     * Page 6: 1537 to 1551, fifteen codes, well inside the 256-wide band.
     */
    public static final int PAGE_QUNLIAO = 6;
    public static final int FUNCTION_QUNLIAO_WENZILIAOTIAN = 1537;
    public static final int FUNCTION_QUNLIAO_YUYINLIAOTIAN = 1538;
    public static final int FUNCTION_QUNLIAO_FASONGTUPIAN = 1539;
    public static final int FUNCTION_QUNLIAO_FASONGWENJIAN = 1540;
    public static final int FUNCTION_QUNLIAO_QUNXIANGQING = 1541;
    public static final int FUNCTION_QUNLIAO_YAOQINGXINCHENGYUAN = 1542;
    public static final int FUNCTION_QUNLIAO_YICHUQUNCHENGYUAN = 1543;
    public static final int FUNCTION_QUNLIAO_QUNMINGCHENG = 1544;
    public static final int FUNCTION_QUNLIAO_QUNERWEIMA = 1545;
    public static final int FUNCTION_QUNLIAO_QUNGONGGAO = 1546;
    public static final int FUNCTION_QUNLIAO_QUNNICHENG = 1547;
    public static final int FUNCTION_QUNLIAO_QUNGUANLI = 1548;
    public static final int FUNCTION_QUNLIAO_MIANDARAO = 1549;
    public static final int FUNCTION_QUNLIAO_QINGCHULIAOTIANJILU = 1550;
    public static final int FUNCTION_QUNLIAO_TUIQUN = 1551;

    /**
     * Declaration order does not follow value order here: 1794 is listed before 1793. The band is
     * still 7*256+1 = 1793 up to 1809.
     */
    public static final int PAGE_ZHISHENGHUO = 7;
    public static final int FUNCTION_ZHISHENGHUO_XIAOLABA = 1794;
    public static final int FUNCTION_ZHISHENGHUO_RICHENG = 1793;
    public static final int FUNCTION_ZHISHENGHUO_ANQUANJIA = 1795;
    public static final int FUNCTION_ZHISHENGHUO_SHEBEIHAOYOU = 1796;
    public static final int FUNCTION_ZHISHENGHUO_DIANYING = 1797;
    public static final int FUNCTION_ZHISHENGHUO_YINLE = 1798;
    public static final int FUNCTION_ZHISHENGHUO_WUDAO = 1799;
    public static final int FUNCTION_ZHISHENGHUO_TOUYINGYI = 1800;
    public static final int FUNCTION_ZHISHENGHUO_GANYAZI = 1801;
    public static final int FUNCTION_ZHISHENGHUO_ZIYOUXINGZOU = 1802;
    public static final int FUNCTION_ZHISHENGHUO_CHONGDIAN = 1803;
    public static final int FUNCTION_ZHISHENGHUO_SHENGHUOFUWU = 1804;
    public static final int FUNCTION_ZHISHENGHUO_YIXIAZAIYINGYONG = 1805;
    public static final int FUNCTION_ZHISHENGHUO_REMENTUIJIAN = 1806;
    public static final int FUNCTION_ZHISHENGHUO_YINGYONGSHICHANG = 1807;
    public static final int FUNCTION_ZHISHENGHUO_TIANJIAJIQIREN = 1808;
    public static final int FUNCTION_ZHISHENGHUO_QIANTAIJIEDAI = 1809;

    /**
     * Page 8: 8*256+1 = 2049, up to 2060.
     */
    public static final int PAGE_JIQIRENDEYAN = 8;
    public static final int FUNCTION_JIQIRENDEYAN_JIAO = 2049;
    public static final int FUNCTION_JIQIRENDEYAN_TOU = 2050;
    public static final int FUNCTION_JIQIRENDEYAN_SHOU = 2051;
    public static final int FUNCTION_JIQIRENDEYAN_BIAOQING = 2052;
    public static final int FUNCTION_JIQIRENDEYAN_FASONGWENZI = 2053;
    public static final int FUNCTION_JIQIRENDEYAN_SHENGYINKAIGUAN = 2054;
    public static final int FUNCTION_JIQIRENDEYAN_LUXIANG = 2055;
    public static final int FUNCTION_JIQIRENDEYAN_ZHUAPAI = 2056;
    public static final int FUNCTION_JIQIRENDEYAN_DENGGUANG = 2057;
    public static final int FUNCTION_JIQIRENDEYAN_YINLIANGJIA = 2058;
    public static final int FUNCTION_JIQIRENDEYAN_YINLIANGJIAN = 2059;
    public static final int FUNCTION_JIQIRENDEYAN_ZHINENGYUYIN = 2060;

    /**
     * Page 9: 2305 to 2315.
     */
    public static final int PAGE_ZHINENGQUAN = 9;
    public static final int FUNCTION_ZHINENGQUAN_TIANJIASHEBEI = 2305;
    public static final int FUNCTION_ZHINENGQUAN_GUANGGAOLAN = 2306;
    public static final int FUNCTION_ZHINENGQUAN_SHEBEIXIANGQING = 2307;
    public static final int FUNCTION_ZHINENGQUAN_TIANJIAWAISHE = 2308;
    public static final int FUNCTION_ZHINENGQUAN_XIUGAIBEIZHU = 2309;
    public static final int FUNCTION_ZHINENGQUAN_CHAKANERWEIMA = 2310;
    public static final int FUNCTION_ZHINENGQUAN_QUANXIANGUANLI = 2311;
    public static final int FUNCTION_ZHINENGQUAN_JIHUOQUANXIAN = 2312;
    public static final int FUNCTION_ZHINENGQUAN_GUANLIYUANZHUANRANG = 2313;
    public static final int FUNCTION_ZHINENGQUAN_BIANJIQUANXIAN = 2314;
    public static final int FUNCTION_ZHINENGQUAN_SHANCHUSHEBEI = 2315;

    /**
     * Page 10 covers 2561 to 2581; FUNCTION_WODE_MPS lies in this band even though PAGE_MPS is 11.
     */
    public static final int PAGE_WODE = 10;
    public static final int FUNCTION_WODE_YONGHUZHONGXIN = 2561;
    public static final int FUNCTION_WODE_CHAKANDATU = 2562;
    public static final int FUNCTION_WODE_XIUGAITOUXIANG = 2563;
    public static final int FUNCTION_WODE_XIUGAIZUOCHENG = 2564;
    public static final int FUNCTION_WODE_ERWEIMA = 2565;
    public static final int FUNCTION_WODE_XIUGAIMIMA = 2566;
    public static final int FUNCTION_WODE_WODEHAOYOU = 2567;
    public static final int FUNCTION_WODE_WODESHEBEI = 2568;
    public static final int FUNCTION_WODE_WODEXIANGCE = 2569;
    public static final int FUNCTION_WODE_ZHINENGSHEQU = 2570;
    public static final int FUNCTION_WODE_JISHUZHICHI = 2571;
    public static final int FUNCTION_WODE_YUYINTISHI = 2572;
    public static final int FUNCTION_WODE_BANGZHUZHONGXIN = 2573;
    public static final int FUNCTION_WODE_XITONGSHEZHI = 2574;
    public static final int FUNCTION_WODE_YIDONGLIULIANGTIXING = 2575;
    public static final int FUNCTION_WODE_ZIDONGDAKAISHIPIN = 2576;
    public static final int FUNCTION_WODE_SHIPINCUNCHUKONGJIAN = 2577;
    public static final int FUNCTION_WODE_GUANYU = 2578;
    public static final int FUNCTION_WODE_BANGDINGSHOUJI = 2579;
    public static final int FUNCTION_WODE_ANQUANTUICHU = 2580;
    public static final int FUNCTION_WODE_MPS = 2581;

    /**
     * Page 11: 11*256 = 2816, so its codes run from 2817 to 2832.
     */
    public static final int PAGE_MPS = 11;
    public static final int FUNCTION_MPS_YEWU = 2817;
    public static final int FUNCTION_MPS_SHANGCHUANSUCAI = 2818;
    public static final int FUNCTION_MPS_CHAKANSHANGCHUANLIEBIAO = 2819;
    public static final int FUNCTION_MPS_QINGKONGLIEBIAO = 2820;
    public static final int FUNCTION_MPS_TUISONG = 2821;
    public static final int FUNCTION_MPS_XIAOLABA = 2822;
    public static final int FUNCTION_MPS_YINLE = 2823;
    public static final int FUNCTION_MPS_SHIPIN = 2824;
    public static final int FUNCTION_MPS_WUDAO = 2825;
    public static final int FUNCTION_MPS_TUKU = 2826;
    public static final int FUNCTION_MPS_JIQIRENXIANGQING = 2827;
    public static final int FUNCTION_MPS_CHAKANTUISONGJILU = 2828;
    public static final int FUNCTION_MPS_SOUSUO = 2829;
    public static final int FUNCTION_MPS_TUISONGXIANGQING = 2830;
    public static final int FUNCTION_MPS_XIUGAITUISONGDUIXIANG = 2831;
    public static final int FUNCTION_MPS_ZHONGXINTUISONG = 2832;

    /**
     * Page 12: 3073 to 3085.
     */
    public static final int PAGE_RICHENG = 12;
    public static final int FUNCTION_RICHENG_XINJIANRICHENG = 3073;
    public static final int FUNCTION_RICHENG_YUYINTIXING = 3074;
    public static final int FUNCTION_RICHENG_CHANGGE = 3075;
    public static final int FUNCTION_RICHENG_TIAOWU = 3076;
    public static final int FUNCTION_RICHENG_ZIYOUXINGZOU = 3077;
    public static final int FUNCTION_RICHENG_XIAOLABA = 3078;
    public static final int FUNCTION_RICHENG_JINYICI = 3079;
    public static final int FUNCTION_RICHENG_MEITIANZHONGFU = 3080;
    public static final int FUNCTION_RICHENG_MEIZHOU = 3081;
    public static final int FUNCTION_RICHENG_MEINIANZHONGFU = 3082;
    public static final int FUNCTION_RICHENG_WANCHENG = 3083;
    public static final int FUNCTION_RICHENG_CHAKANRICHENGXIANGQING = 3084;
    public static final int FUNCTION_RICHENG_XIUGAI = 3085;

    /**
     * Page 13: 3329 to 3343; BAOCUN_X and BAOCUN are separate codes, 3334 and 3342.
     */
    public static final int PAGE_XIAOLABA = 13;
    public static final int FUNCTION_XIAOLABA_XINJIANXIAOLABA = 3329;
    public static final int FUNCTION_XIAOLABA_QUMING = 3330;
    public static final int FUNCTION_XIAOLABA_BIANJIWENBEN = 3331;
    public static final int FUNCTION_XIAOLABA_XUANZEWENJIAN = 3332;
    public static final int FUNCTION_XIAOLABA_XUANZEMOBAN = 3333;
    public static final int FUNCTION_XIAOLABA_BAOCUN_X = 3334;
    public static final int FUNCTION_XIAOLABA_DIANBOXIAOLABA = 3335;
    public static final int FUNCTION_XIAOLABA_BOFANG_ZANTING = 3336;
    public static final int FUNCTION_XIAOLABA_SHANGYIGE = 3337;
    public static final int FUNCTION_XIAOLABA_XIAYIGE = 3338;
    public static final int FUNCTION_XIAOLABA_QIEHUANXUNHUANMOSHI = 3339;
    public static final int FUNCTION_XIAOLABA_CHAKANXIAOLABAXIANGQING = 3340;
    public static final int FUNCTION_XIAOLABA_BIANJIXIAOLABA = 3341;
    public static final int FUNCTION_XIAOLABA_BAOCUN = 3342;
    public static final int FUNCTION_XIAOLABA_SHANCHUXIAOLABA = 3343;

    /**
     * Page 14: 3585 to 3597.
     */
    public static final int PAGE_RENWU = 14;
    public static final int FUNCTION_RENWU_XINJIANRENWU = 3585;
    public static final int FUNCTION_RENWU_ZHONGFUTIANSHU = 3586;
    public static final int FUNCTION_RENWU_BOFANGLIEBIAO = 3587;
    public static final int FUNCTION_RENWU_CHUFAMOSHI = 3588;
    public static final int FUNCTION_RENWU_TOUYINGYI = 3589;
    public static final int FUNCTION_RENWU_BOBAOMOSHI = 3590;
    public static final int FUNCTION_RENWU_BAOCUN_X = 3591;
    public static final int FUNCTION_RENWU_CHAKANZUOTIANRENWU = 3592;
    public static final int FUNCTION_RENWU_CHAKANJINTIANRENWU = 3593;
    public static final int FUNCTION_RENWU_CHAKANMINGTIANRENWU = 3594;
    public static final int FUNCTION_RENWU_CHAKANRENWUXIANGQING = 3595;
    public static final int FUNCTION_RENWU_BIANJI = 3596;
    public static final int FUNCTION_RENWU_BAOCUN = 3597;

    /**
     * Page 15 starts at 3841; the first constant listed is 3855, the fifteenth index, and each
     * value from 3841 to 3861 is used once.
     */
    public static final int PAGE_ANQUANJIA = 15;
    public static final int FUNCTION_ANQUANJIA_JIATINGCHENGYUANBIANJI = 3855;
    public static final int FUNCTION_ANQUANJIA_BUFANGKAIGUAN = 3841;
    public static final int FUNCTION_ANQUANJIA_BIANJICELUE = 3842;
    public static final int FUNCTION_ANQUANJIA_RUQINSHEZHI = 3843;
    public static final int FUNCTION_ANQUANJIA_BAOCUNRUQINSHEZHI = 3844;
    public static final int FUNCTION_ANQUANJIA_QUXIAORUQINSHEZHI = 3845;
    public static final int FUNCTION_ANQUANJIA_YUEJIESHEZHI = 3846;
    public static final int FUNCTION_ANQUANJIA_LIANGCEYUEJIE = 3847;
    public static final int FUNCTION_ANQUANJIA_ZUOCEYUEJIE = 3848;
    public static final int FUNCTION_ANQUANJIA_YOUCEYUEJIE = 3849;
    public static final int FUNCTION_ANQUANJIA_BAOCUNYUEJIESHEZHI = 3850;
    public static final int FUNCTION_ANQUANJIA_QUXIAOYUEJIESHEZHI = 3851;
    public static final int FUNCTION_ANQUANJIA_ZHEDANGKAIQI = 3852;
    public static final int FUNCTION_ANQUANJIA_ZHEDANGGUANBI = 3853;
    public static final int FUNCTION_ANQUANJIA_FASONGBAOJINGXIAOXI = 3854;
    public static final int FUNCTION_ANQUANJIA_PAIZHAOCUNCHUZAIYUNFUWUQI = 3856;
    public static final int FUNCTION_ANQUANJIA_PAIZHAOBUCUNCHUZAIYUNFUWUQI = 3857;
    public static final int FUNCTION_ANQUANJIA_LUXIANGCUNCHUZAIYUNFUWUQI = 3858;
    public static final int FUNCTION_ANQUANJIA_LUXIANGBUCUNCHUZAIYUNFUWUQI = 3859;
    public static final int FUNCTION_ANQUANJIA_JINGDIKAIQI = 3860;
    public static final int FUNCTION_ANQUANJIA_JINGDIGUANBI = 3861;

    /**
     * Page 16: 4097 to 4102.
     */
    public static final int PAGE_SHEBEIHAOYOU = 16;
    public static final int FUNCTION_SHEBEIHAOYOU_SOUSUO = 4097;
    public static final int FUNCTION_SHEBEIHAOYOU_CHAKANSHEBEIHAOYOUXIANGQING = 4098;
    public static final int FUNCTION_SHEBEIHAOYOU_CHAKANTOUXIANGDATU = 4099;
    public static final int FUNCTION_SHEBEIHAOYOU_SHEZHIFENZU = 4100;
    public static final int FUNCTION_SHEBEIHAOYOU_JIAHAOYOU = 4101;
    public static final int FUNCTION_SHEBEIHAOYOU_FAXIAOXI = 4102;

    /**
     * Page 17: 4353 to 4360.
     */
    public static final int PAGE_DIANYING = 17;
    public static final int FUNCTION_DIANYING_DIANBODIANYING = 4353;
    public static final int FUNCTION_DIANYING_GAIBIANBOFANGJINDU = 4354;
    public static final int FUNCTION_DIANYING_BOFAN_ZANTING = 4355;
    public static final int FUNCTION_DIANYING_SHANGYIGE = 4356;
    public static final int FUNCTION_DIANYING_XIAYIGE = 4357;
    public static final int FUNCTION_DIANYING_QIEHUANBOFANGMOSHI = 4358;
    public static final int FUNCTION_DIANYING_TINGZHITUICHU = 4359;
    public static final int FUNCTION_DIANYING_ZHONGXINSHUAXINSHUJU = 4360;

    /**
     * Page 18: 4609 to 4616.
     */
    public static final int PAGE_YINLE = 18;
    public static final int FUNCTION_YINLE_DIANBOGEQU = 4609;
    public static final int FUNCTION_YINLE_GAIBIANBOFANGJINDU = 4610;
    public static final int FUNCTION_YINLE_BOFANG_ZANTING = 4611;
    public static final int FUNCTION_YINLE_SHANGYIQU = 4612;
    public static final int FUNCTION_YINLE_XIAYIQU = 4613;
    public static final int FUNCTION_YINLE_QIEHUANBOFANGMOSHI = 4614;
    public static final int FUNCTION_YINLE_TINGZHITUICHU = 4615;
    public static final int FUNCTION_YINLE_ZHONGXINSHUAXINSHUJU = 4616;

    /**
     * Page 19: 4865 to 4871, declared out of value order, with 4867 listed first.
     */
    public static final int PAGE_WUDAO = 19;
    public static final int FUNCTION_WUDAO_BOFANG_ZANTING = 4867;
    public static final int FUNCTION_WUDAO_DIANBOQUMU = 4865;
    public static final int FUNCTION_WUDAO_GAIBIANBOFANGJINDU = 4866;
    public static final int FUNCTION_WUDAO_SHANGYIGE = 4868;
    public static final int FUNCTION_WUDAO_TINGZHITUICHU = 4870;
    public static final int FUNCTION_WUDAO_XIAYIGE = 4869;
    public static final int FUNCTION_WUDAO_ZHONGXINSHUAXINSHUJU = 4871;

    /**
     * Page 20: 5121 to 5128.
     */
    public static final int PAGE_TOUYINGYI = 20;
    public static final int FUNCTION_TOUYINGYI_DAKAI_GUANBI = 5121;
    public static final int FUNCTION_TOUYINGYI_BOFANGDIANYINGSHIZIDONGDAKAI = 5122;
    public static final int FUNCTION_TOUYINGYI_QIANGBIMOSHI = 5123;
    public static final int FUNCTION_TOUYINGYI_TIANHUABANMOSHI = 5124;
    public static final int FUNCTION_TOUYINGYI_JINGXIANGSHEZHI = 5125;
    public static final int FUNCTION_TOUYINGYI_TIXINGJIAOZHENG = 5126;
    public static final int FUNCTION_TOUYINGYI_TUXIANGSHEZHI = 5127;
    public static final int FUNCTION_TOUYINGYI_ZHONGXINSHUAXINSHUJU = 5128;

    /**
     * Page 21: two codes, 5377 and 5378.
     */
    public static final int PAGE_GANYAZI = 21;
    public static final int FUNCTION_GANYAZI_KAIQI = 5377;
    public static final int FUNCTION_GANYAZI_GUANBI = 5378;

    /**
     * Page 22: the TONGBULUXIANG pair is declared as 5636 and then 5635; both stay within 5633 to
     * 5636.
     */
    public static final int PAGE_ZIYOUXINGZOU = 22;
    public static final int FUNCTION_ZIYOUXINGZOU_KAIQI = 5633;
    public static final int FUNCTION_ZIYOUXINGZOU_GUANBI = 5634;
    public static final int FUNCTION_ZIYOUXINGZOU_TONGBULUXIANGKAIQI = 5636;
    public static final int FUNCTION_ZIYOUXINGZOU_TONGBULUXIANGGUANBI = 5635;

    /**
     * Page 23, the last band: 23*256+1 = 5889 and 5890. Under the same rule a page 24 would start
     * at 6145.
     */
    public static final int PAGE_CHONGDIAN = 23;
    public static final int FUNCTION_CHONGDIAN_QUCHONGDIAN = 5889;
    public static final int FUNCTION_CHONGDIAN_QUXIAOCHONGDIAN = 5890;

}
