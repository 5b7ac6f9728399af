/*
 * Holds the table and column name strings for six tables as nested classes. Each class has a
 * TABLE_NAME, and its columns are either constants on the class itself (History) or constants on a
 * nested Column class. Every name is a compile-time constant, so other classes in this package can
 * reference it as, for example, DataBase.History.TABLE_NAME. SQL built from these constants has to
 * use the strings exactly as written here.
 */
package com.peldario.base.core.base.database;

public class DataBase {

	class History{
		public static final String TABLE_NAME = "history";
		
		public static final String VIDEO_ID = "video_id";
		public static final String VIDEO_TITLE = "video_title";
		public static final String VIDEO_IMAGE = "video_image";
		public static final String SUBJECT_NAME = "subject_name";
		public static final String SUBJECT_COLOR = "subject_color";
		public static final String PLAY_TIME = "play_time";
		/**
		 * The constant is named YOUTKU_ID, but the column string it holds is "youku_id".
		 */
		public static final String YOUTKU_ID = "youku_id";
		public static final String PLAY_COUNT = "play_count";
	}
	
	class DownVideo{
		
		public static final String TABLE_NAME = "downvideo";
		
		
		class Column{
			public final static String VIDEO_NAME = "video_name";
			public final static String VIDEO_URL = "video_url";
			public final static String VIDEO_IMAGE_URL = "imgurl";
			public final static String PATH = "path";
			public final static String VIDEO_SIZE = "video_size";
			public final static String DOWN_SIZE = "down_size";
			public final static String UNIT_NAME = "unit_name";
			public final static String STATE = "state";
			public final static String SUBJECT_ID = "subject_id";
			public final static String UNIT_ID = "unit_id";
			public final static String VIDEO_ID = "video_id";
			public final static String SUBJECT_NAME = "subject_name";
			public final static String GRADE_NAME = "grade_name";
			public final static String TIME = "time";
			/**
			 * Code refers to ORDERBY, but the column it names is "video_orderby".
			 */
			public final static String ORDERBY ="video_orderby";
		}
		
	}
	
	class PraiseVideo{
		
		public static final String TABLE_NAME = "praisevideo";
		
		class Column{
			public static final String VIDEO_ID = "video_id";
			public static final String VIDEO_NAME = "video_name";
			public static final String IS_PRAISE = "is_praise";
		}
	}

	class PraiseUnit{
		
		public static final String TABLE_NAME = "praiseunit";
		
		class Column{
			public final static String UNIT_ID = "unit_id";
			public final static String UNIT_NAME = "unit_name";
			public static final String IS_PRAISE = "is_praise";
		}
		
	}
	
	class SearchHistory{
		
		/**
		 * The only table name here that begins with a capital letter, as does "Unit_Detail".
		 */
		public static final String TABLE_NAME = "Search_history";
		
		class Column{
			public final static String SEARCH_ID = "search_id";
			public final static String SEARCH_WORD = "search_word";
			/**
			 * The DATE constant maps to the column "search_date".
			 */
			public static final String DATE = "search_date";
		}
		
	}
	
	class UnitDetail{
		public static final String TABLE_NAME = "Unit_Detail";
		
		class Column{
			/**
			 * Stores JSON text in "json_detail" next to the "unit_id" column.
			 */
			public final static String JSON_DETAIL = "json_detail";
			public static final String UNIT_ID = "unit_id";
		}
		
	}
 	
}
