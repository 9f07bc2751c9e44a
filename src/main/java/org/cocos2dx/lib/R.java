package org.cocos2dx.lib;

public final class R {
	public static final class string {
	      public static final int app_name = 2131099678;
	      public static final int dummy_content = 2131099679;
	      public static final int dummy_button = 2131099680;
	   }
	   public static final class styleable {
	      public static final int ButtonBarContainerTheme_buttonBarStyle = 0;
	      public static final int ButtonBarContainerTheme_buttonBarButtonStyle = 1;
	      public static final int[] ButtonBarContainerTheme = { 2130771968, 2130771969 };
	   }
	   public static final class style {
	      public static final int AppBaseTheme = 2131034113;
	      public static final int AppTheme = 2131034114;
	      public static final int ButtonBarButton = 2131034115;
	      public static final int ButtonBar = 2131034116;
	      public static final int customBackground = 2131034117;
	      public static final int FullscreenTheme = 2131034118;
	      public static final int FullscreenActionBarStyle = 2131034119;
	   }
	   public static final class attr {
	      public static final int buttonBarStyle = 2130771968;
	      public static final int buttonBarButtonStyle = 2130771969;
	   }
	   public static final class id {
		    public static final int bottom_layout = 2131165185;
		    public static final int headview = 2131165184;
		    public static final int main_bottom_layout = 2131165192;
	  		public static final int frame_layout;
		    public static final int iamge_icon;
		    public static final int iamge_name;
		    public static final int imageListView;
		    public static final int cancle_button;
		    public static final int complete_button;
		    public static final int myGrid;
		    public static final int ok_button;
		    public static final int progressbar;
		    public static final int scrollview;
		    public static final int selected_image_layout;
		    public static final int textView1;
		    public static final int toggle_button;
		    public static final int image_view;
		    
		    static {
		        frame_layout = 2131165191;
		        iamge_icon = 2131165234;
		        iamge_name = 2131165235;
		        imageListView = 2131165233;
		        cancle_button = 2131165194;
		        complete_button = 2131165193;
		        myGrid = 2131165189;
		        ok_button = 2131165186;
		        progressbar = 2131165190;
		        scrollview = 2131165187;
		        selected_image_layout = 2131165188;
		        textView1 = 2131165195;
		        toggle_button = 2131165312;
		        image_view = 2131165311;
		    }
	   }
	   public static final class layout {
	        public static final int activity_album;
	   	    public static final int activity_main;
	   	    public static final int activity_select_picture;
	   	    public static final int choose_imageview;
	   	    public static final int iamgelist_layout;
	   	    public static final int imagelist_item;
	   	    public static final int select_imageview;

	   	    static {
	   	        activity_album = 2130903040;
	   	        activity_main = 2130903041;
	   	        activity_select_picture = 2130903042;
	   	        choose_imageview = 2130903044;
	   	        iamgelist_layout = 2130903047;
	   	        imagelist_item = 2130903048;
	   	        select_imageview = 2130903051;
	   	    }
	   }
	   public static final class drawable {
		   public static final int camera_default;
		   public static final int choosebar_press_down = 2130837505;
		   public static final int choosebar_press_up = 2130837506;
		   public static final int ic_launcher = 2130837507;
		   public static final int pic_choose_selector = 2130837509;

		   static {
		       camera_default = 2130837504;
		   }
	   }
	   public static final class color {
		      public static final int black_overlay = 2130968578;
		      public static final int none_color = 2130968579;
		      public static final int bule_overlay = 2130968580;
		      
		   }
}
