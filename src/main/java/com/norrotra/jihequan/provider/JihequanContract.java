package com.norrotra.jihequan.provider;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * 数据约定类.
 * 
 * 提供 URI, content type , column names 等.
 * 
 * 提供一个统一的 {@link BaseColumns#_ID} 列名用来查询
 */
public class JihequanContract {

	/**
	 * Circle column names. They are plain strings used as SQL identifiers, so each must match the
	 * matching column in JihequanDatabase.onCreate.
	 */
	public interface CircleColumns {
		/** Circle id */
		String CIRCLE_ID = "circle_id";
		/** Circle name */
		String NAME = "name";
		/** Circle icon URL */
		String ICON = "icon";
		/** Circle summary */
		String SUMMARY = "summary";
		/** Circle member count */
		String MEMBER_COUNT = "member_count";
		/** Circle type */
		String CIRCLE_TYPE = "circle_type";
		/** Whether the current user has joined. */
		String IS_JOIN = "is_join";
		/** Whether the current user is creator. */
		String IS_CREATOR = "is_creator";
		/** Whether the current user is admin. */
		String IS_ADMIN = "is_admin";
		/** Circle sort */
		String SORT = "sort";
		/** Circle related group id */
		String GROUP_ID = "group_id";
		/** Circle parent id */
		String PARENT_ID = "parent_id";
		/** Join rule */
		String JOIN_RULE = "join_rule";
		/** Join password, if there is */
		String JOIN_PASSWORD = "join_password";
		/** Create rule */
		String CREATE_RULE = "create_rule";
	}

	/**
	 * Kept apart from CircleColumns because update_count lives in the separate circle_updates
	 * table and only appears on a circle cursor through the join.
	 */
	public interface CircleUpdateColumns {
		/** New feed update count */
		String UPDATE_COUNT = "update_count";
	}

	public interface ContactColumns {
		/** Contact user id */
		String USER_ID = "user_id";
		/** nickname */
		String NICKNAME = "nickname";
		/** name */
		String NAME = "name";
		/** created time */
		String CREATE_TIME = "create_time";
		/** last updated time */
		String LAST_UPDATE = "last_update";
		/** avatar */
		String AVATAR = "avatar";
		/** phone */
		String PHONE = "phone";
		/** sex */
		String SEX = "sex";
		/** qrcode_url */
		String QRCODE_URL = "qrcode_url";
		/** emchat key */
		String EMCHAT_KEY = "emchat_key";

		/** deleted */
		String DELETED = "deleted";
	}

	public interface MessageColumns {
		/** message_id */
		String MESSAGE_ID = "message_id";
		/** message create_time */
		String CREATE_TIME = "create_time";
		/** message sender */
		String FROM_ID = "from_id";
		/** receiver */
		String TO_ID = "to_id";
		/** related the deal with deal_id */
		String DEAL_ID = "deal_id";
		/** the type of message */
		String MESSAGE_TYPE = "message_type";
		/** the mode of message */
		String MESSAGE_MODE = "message_mode";

		/***
		 * message content unnecessary
		 ***/
		String MESSAGE_TITLE = "message_title";
		String MESSAGE_TITLE_LIGHT = "message_title_light";
		String MESSAGE_CONTENT = "message_content";
		String MESSAGE_DEAL = "message_deal";
		String MESSAGE_DEAL_NAME = "message_deal_name";
		String MESSAGE_DEAL_ICON = "message_deal_icon";

		/***
		 * message content mutual to feed
		 */
		String CONTENT_DATA_ID = "content_data_id";
		String CONTENT_TITLE = "content_title";
		String CONTENT_USER_COUNT = "content_user_count";
		String CONTENT_ICON = "content_icon";
		String CONTENT_SUMMARY = "content_summary";
	}

	/**
	 * Mixed only into Ideas and UserFeeds. CircleFeeds does not implement it, so CircleFeeds has
	 * no LAST_MODIFIED constant.
	 */
	public interface ExpirableColumns {
		/** Timestamp for when the feeds were last updated. */
		String LAST_MODIFIED = "last_modified";
	}

	public interface FeedColumns {
		/** Data id */
		String DATA_ID = "data_id";
		/** Related circle id. */
		String CIRCLE_ID = "circle_id";
		/** Action id */
		String ACTION_ID = "action_id";
		/** User id */
		String USER_ID = "user_id";
		/** User name */
		String USER_NAME = "user_name";
		/** User avatar */
		String USER_AVATAR = "user_avatar";
		/** Feed creation time */
		String CREATE_TIME = "create_time";
		/** Feed type */
		String TYPE = "type";
		/** Feed content items, stored as JSON type */
		String CONTENT_ITEMS = "content_items";
		/** Comments, stored as JSON type */
		String COMMENTS = "comments";
		/** Comment count */
		String COMMENT_COUNT = "comment_count";
		/** Praises, stored as JSON type */
		String PRAISES = "praises";
		/** Praise count */
		String PRAISE_COUNT = "praise_count";
		/** Total view count */
		String VIEW_COUNT = "view_count";
		/** Share content, some text or others */
		String SHARE_CONTENT = "share_content";
		/** Whether current user has shared this idea, true or false */
		String SHARED = "shared";
		/** Whether current user has praised this idea, true or false */
		String CURRENT_USER_IS_PRAISE = "praised";
	}

	public interface IdeaColumns {
		/** Data id */
		String DATA_ID = "data_id";
		/** Related circle id. */
		String CIRCLE_ID = "circle_id";
		/** User id */
		String USER_ID = "user_id";
		/** User name */
		String USER_NAME = "user_name";
		/** User avatar */
		String USER_AVATAR = "user_avatar";
		/** Feed creation time */
		String CREATE_TIME = "create_time";
		/** Feed content items, stored as JSON type */
		String CONTENT_ITEMS = "content_items";
		/** Comments, stored as JSON type */
		String COMMENTS = "comments";
		/** Comment count */
		String COMMENT_COUNT = "comment_count";
		/** Praises, stored as JSON type */
		String PRAISES = "praises";
		/** Praise count */
		String PRAISE_COUNT = "praise_count";
		/** Total view count */
		String VIEW_COUNT = "view_count";
		/** Whether current user has praised this idea */
		String CURRENT_USER_IS_PRAISE = "praised";
	}

	/**
	 * The authority must equal the one the content provider is registered under, or URIs built
	 * from BASE_CONTENT_URI will not resolve.
	 */
	public static final String CONTENT_AUTHORITY = "com.norrotra.jihequan";

	public static final Uri BASE_CONTENT_URI = Uri.parse("content://" + CONTENT_AUTHORITY);

	public static final String PATH_CIRCLE_UPDATES = "circle_updates";
	public static final String PATH_CIRCLES = "circles";
	public static final String PATH_CIRCLE_FEEDS = "circle_feeds";
	public static final String PATH_CONTACTS = "contacts";
	public static final String PATH_MESSAGES = "messages";
	public static final String PATH_IDEAS = "ideas";
	public static final String PATH_USER_FEEDS = "user_feeds";
	public static final String PATH_FEEDS = "feeds";
	public static final String PATH_USERS = "users";


	/**
	 * Circle
	 * 
	 */
	public static class Circles implements CircleColumns, CircleUpdateColumns, BaseColumns {

		/**
		 * MIME type for a cursor over many circles; the item type below is for a single circle.
		 * Both share the "vnd.jihequan.circle" suffix, so change them together.
		 */
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jihequan.circle";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jihequan.circle";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CIRCLES).build();

		public static final Uri CIRCLE_UPDATES_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CIRCLE_UPDATES).build();
	}

	/**
	 * 消息类
	 */
	public static class Messages implements MessageColumns, BaseColumns {
		public static final String _MESSAGE_TYPE = "vnd.android.cursor.dir/vnd.jihequan.message";
		public static final String MESSAGE_ITEM_TYPE = "vnd.android.cursor.item/vnd.jihequan.message";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGES).build();

		/** 默认排序 */
		public static final String DEFAULT_SORT_ORDER = MessageColumns.CREATE_TIME + " ASC";
	}

	public static class Contacts implements ContactColumns, BaseColumns {

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jihequan.contact";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jihequan.contact";

		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CONTACTS).build();

		/** 默认排序 */
		public static final String DEFAULT_SORT_ORDER = ContactColumns.NAME + " DESC";

		// 通过用户id构造用户Uri
		public static Uri buildContactUri(String userId) {
			// Builds contacts/{userId}. appendPath encodes the segment, so an id containing '/'
			// stays one segment.
			return CONTENT_URI.buildUpon().appendPath(userId).build();
		}

		public static String getContactId(Uri contactUri) {
			// Index 1 is the id in contacts/{id}. A URI with fewer segments makes get throw
			// IndexOutOfBoundsException.
			return contactUri.getPathSegments().get(1);
		}
	}

	public static class Ideas implements IdeaColumns, ExpirableColumns, BaseColumns {

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jihequan.idea";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jihequan.idea";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_IDEAS).build();
		public static final String DEFAULT_SORT_ORDER = IdeaColumns.CREATE_TIME + " DESC";

		public static Uri buildIdeaUri(String ideaId) {
			return CONTENT_URI.buildUpon().appendPath(ideaId).build();
		}

		public static String getIdeaId(Uri ideaUri) {
			// Expects ideas/{id}; segment 0 is the path name and segment 1 is the id.
			return ideaUri.getPathSegments().get(1);
		}
	}

	public static class UserFeeds implements FeedColumns, ExpirableColumns, BaseColumns {

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jihequan.user_feed";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jihequan.user_feed";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USER_FEEDS).build();
		public static final String DEFAULT_SORT_ORDER = FeedColumns.CREATE_TIME + " DESC";

		public static Uri buildUserIdFeedUri(String userId) {
			// The path starts at users, not user_feeds, so the result is users/{userId}/feeds and
			// is not under CONTENT_URI.
			return BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).appendPath(userId).appendPath(PATH_FEEDS).build();
		}

		public static String getUserId(Uri feedUri) {
			// For users/{userId}/feeds, segment 1 is userId. This holds only for URIs built by
			// buildUserIdFeedUri.
			return feedUri.getPathSegments().get(1);
		}
	}

	public static class CircleFeeds implements FeedColumns, BaseColumns {

		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.jihequan.circle_feed";
		public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.jihequan.circle_feed";
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_CIRCLE_FEEDS).build();
		public static final String DEFAULT_SORT_ORDER = FeedColumns.CREATE_TIME + " DESC";

		public static Uri buildCircleIdFeedUri(String circleId) {
			// Builds circles/{circleId}/feeds under the circles path, so the URI shares its prefix
			// with Circles.CONTENT_URI.
			return BASE_CONTENT_URI.buildUpon().appendPath(PATH_CIRCLES).appendPath(circleId).appendPath(PATH_FEEDS).build();
		}

		public static String getCircleId(Uri feedUri) {
			// Segment 1 of circles/{circleId}/feeds is the circle id. A URI with a different
			// layout returns the wrong segment or throws.
			return feedUri.getPathSegments().get(1);
		}
	}
}
