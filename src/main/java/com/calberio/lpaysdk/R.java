package com.calberio.lpaysdk;

public final class R {
    public static final class attr {
    }
    public static final class dimen {
        public static int activity_horizontal_margin=0x7f040000;
        public static int activity_vertical_margin=0x7f040001;
    }
    public static final class drawable {
        public static int bg_dlg_download=0x7f020000;
        public static int btn_dialog_completion_default=0x7f020001;
        public static int btn_dialog_completion_press=0x7f020002;
        public static int download_progressbar=0x7f020003;        
        public static int ic_launcher=0x7f020004;
        public static int calberio_dialog_bg_pop_bottom=0x7F020005;//背景
        public static int calberio_dialog_ok_select=0x7F020006;//背景
        public static int calberio_dialog_pay_loading=0x7F020007;//加载
        public static int calberio_dialog_pop_top=0x7F020008;//背景
        public static int xm_dialog_bg_pop=0x7F020009;//背景
    }
    
    public static final class layout {
        public static int activity_main=0x7f030000;//主界面
        public static int dlg_download=0x7f030001;//下载进度界面
        
    }
    public static final class id {    	
        public static int btn=0x7f050000;
        public static int title=0x7f050001;
        public static int tv_title=0x7f050002;
        public static int tv_progress=0x7f050003;
        public static int down_pb=0x7f050004;        
    }
    public static final class string {
        public static int app_name=0x7f060000;
        public static int hello_world=0x7f060001;
        public static int action_settings=0x7f060002;
        public static int download_driver_title=0x7f060003;//标题
        public static int download_driver=0x7f060004;
        public static int calberio_dialog_pay_waiting=0x7f060005;//交易进行中
        public static int calberio_dialog_pay_fail=0x7f060006;//交易失败
        public static int calberio_dialog_pay_fail_hint=0x7f060007;
        public static int calberio_dialog_sure=0x7f060008;//确定
    }
}
