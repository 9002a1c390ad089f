package com.quavifen.circlemenu;

public final class R {
    public static final class styleable {
        public static final int CircleImageView_name;
        public static final int[] CircleImageView;
        public static final int CircleLayout_firstChildPosition = 0x0;
        public static final int CircleLayout_isRotating = 0x1;
        public static final int CircleLayout_radius = 0x2;
        public static final int CircleLayout_speed = 0x3;
        public static final int[] CircleLayout;
        
        static {
        	CircleImageView_name = 0x0;
        }
    	
    	static {
    		CircleImageView = new int[]{2130968743};
    		
    		CircleLayout = new int[]{2130968694, 2130968722, 2130968766, 2130968786};
    	}
    }
}
