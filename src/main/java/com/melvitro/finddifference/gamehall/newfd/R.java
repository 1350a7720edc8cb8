package com.melvitro.finddifference.gamehall.newfd;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
    public static final class attr {
    }
    public static final class color {
        public static final int alpha_zero=0x7f050002;
        public static final int black_have=0x7f050001;
        public static final int black_hole=0x7f050000;
        public static final int gray=0x7f050004;
        public static final int red=0x7f050005;
        public static final int white=0x7f050003;
    }
    public static final class drawable {
        public static final int background=0x7f020000;
        public static final int barbk=0x7f020001;
        public static final int btncenter=0x7f020002;
        public static final int btnfound=0x7f020003;
        public static final int defaultgame=0x7f020004;
        public static final int download=0x7f020005;
        public static final int enlarge=0x7f020006;
        public static final int icon=0x7f020007;
        public static final int itembk=0x7f020008;
        public static final int lockstage=0x7f020009;
        public static final int mainbg=0x7f02000a;
        public static final int passlogo=0x7f02000b;
        public static final int snail=0x7f02000c;
        public static final int soundoff=0x7f02000d;
        public static final int soundon=0x7f02000e;
        public static final int waiting=0x7f02000f;
    }
    public static final class id {
        public static final int btnExit=0x7f080007;
        public static final int btnNewGame=0x7f080006;
        public static final int btnResume=0x7f080005;
        public static final int ivDF1=0x7f080001;
        public static final int ivDF2=0x7f080003;
        public static final int rlDF1=0x7f080000;
        public static final int rlDF2=0x7f080002;
        public static final int tvName=0x7f080004;
    }
    public static final class layout {
        public static final int finddifferencespanel=0x7f030000;
        public static final int main=0x7f030001;
    }
    public static final class raw {
        public static final int run=0x7f040000;
    }
    public static final class string {
        public static final int AdConfigUrl=0x7f060012;
        public static final int FailGame=0x7f06000a;
        public static final int SuccessGame=0x7f06000b;
        public static final int SuccessStage=0x7f06000e;
        public static final int app_name=0x7f060000;
        public static final int backToGamePanel=0x7f06000d;
        public static final int backToStagePanel=0x7f06000c;
        public static final int currentPic=0x7f060006;
        public static final int defaultGameName=0x7f060007;
        public static final int defaultadmobid=0x7f060011;
        public static final int nextStage=0x7f06000f;
        public static final int selectOnPlay=0x7f060001;
        public static final int stageBarText=0x7f060009;
        public static final int stageTitle=0x7f060008;
        public static final int timeaddedIfEnlarge=0x7f060010;
        public static final int titleName=0x7f060002;
        public static final int xmlConfigureUrl=0x7f060005;
        public static final int xmlDownloadError=0x7f060003;
        public static final int xmlParsingError=0x7f060004;
    }
    public static final class style {
        public static final int Theme=0x7f070000;
    }
}
