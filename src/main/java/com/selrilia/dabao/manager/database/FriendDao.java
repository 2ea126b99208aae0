/*
 * Reads friend rows owned by the current user from the Friend table and builds UserInfo objects
 * for a contact list. getFriendByAccount queries by owner Constant.UID and by account.
 * cursorToUserInfos maps each row, then derives a shown name, its pinyin, an index letter for
 * grouping and a combined search string. Constant.UID serves both as the query owner and as a
 * guard in the mapper.
 */
package com.selrilia.dabao.manager.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.selrilia.dabao.QHApplication;
import com.selrilia.dabao.R;
import com.selrilia.dabao.entity.Constant;
import com.selrilia.dabao.entity.SQLParam;
import com.selrilia.dabao.entity.UserInfo;
import com.veldevel.lib.util.CharUtils;
import com.veldevel.lib.util.InputValidator;
import com.veldevel.lib.util.PinyinUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 好友查询类
 */
public class FriendDao {

	/**
	 * Volatile for the double-checked lock in getInstance. The first caller's application context
	 * is the one kept.
	 */
	private static volatile FriendDao instance;
	private QLinkDbHelper dbHelper;

	private FriendDao(Context ctx){
		dbHelper = QLinkDbHelper.getInstance(ctx);
	}
	
	public static FriendDao getInstance(Context ctx){
		if (instance == null){
			synchronized (FriendDao.class) {
				if (instance == null) {
					ctx = ctx == null ? null : ctx.getApplicationContext();
					instance = new FriendDao(ctx);
				}
			}
		}
		return instance;
	}

	/**
	 * Prefixes each non-empty word with a space and skips null or empty ones. For example,
	 * joinWords("Ann", "", "Bob") gives " Ann Bob", with a leading space.
	 */
	private String joinWords( String... words) {
		StringBuilder sb  =new StringBuilder("");
		for (String word : words) {
			if (!TextUtils.isEmpty(word)) {
				sb.append(" ").append(word);
			}
		}
		return  sb.toString();

	}

	private List<UserInfo> cursorToUserInfos(Cursor cursor) {
		List<UserInfo>  userInfos = new ArrayList<>();
		// With no cursor, or a UID of zero or below, an empty list is returned, never null.
		if (cursor == null || Constant.UID <= 0) {
			return userInfos;
		}
		int id = cursor.getColumnIndex(SQLParam.Friend.ID);
		int ownerId = cursor.getColumnIndex(SQLParam.Friend.OWNER_ID);
		int uid = cursor.getColumnIndex(SQLParam.Friend.UID);
		int account = cursor.getColumnIndex(SQLParam.Friend.ACCOUNT);
		int tel = cursor.getColumnIndex(SQLParam.Friend.TEL);
		int nickname = cursor.getColumnIndex(SQLParam.Friend.NICKNAME);
		int remark = cursor.getColumnIndex(SQLParam.Friend.REMARK);
		int sex = cursor.getColumnIndex(SQLParam.Friend.SEX);
		int birthday = cursor.getColumnIndex(SQLParam.Friend.BIRTHDAY);
		int height = cursor.getColumnIndex(SQLParam.Friend.HEIGHT);
		int weight = cursor.getColumnIndex(SQLParam.Friend.WEIGHT);
		int email = cursor.getColumnIndex(SQLParam.Friend.EMAIL);
		int avatarId = cursor.getColumnIndex(SQLParam.Friend.AVATAR_ID);
		int type = cursor.getColumnIndex(SQLParam.Friend.TYPE);
		int accountType = cursor.getColumnIndex(SQLParam.Friend.ACCOUNT_TYPE);
		int permission = cursor.getColumnIndex(SQLParam.Friend.PERMISSION);
		int remarkVersion = cursor.getColumnIndex(SQLParam.Friend.REMARK_VERSION);
		int infoVersion = cursor.getColumnIndex(SQLParam.Friend.BASE_INFO_VERSION);
		
		// getColumnIndex gives -1 when the query has no online_status column. The state then falls
		// back to 0, as it also does on any read error.
		int robotStateIndex = cursor.getColumnIndex("online_status");
		
		while (cursor.moveToNext()) {
			UserInfo userInfo = new UserInfo();
			
			// Used only to choose the robot label below; it is not stored on the UserInfo.
			int owner = cursor.getInt(ownerId);
			
			userInfo.setId(cursor.getInt(id));
			userInfo.setUid(cursor.getInt(uid));
			userInfo.setAccount(cursor.getString(account));
			userInfo.setTel(cursor.getString(tel));
			userInfo.setNickname(cursor.getString(nickname));
			userInfo.setRemark(cursor.getString(remark));
			userInfo.setSex(cursor.getInt(sex));
			userInfo.setBirthday(cursor.getString(birthday));
			userInfo.setHeight(cursor.getInt(height));
			userInfo.setWeight(cursor.getInt(weight));
			userInfo.setEmail(cursor.getString(email));
			userInfo.setAvatarId(cursor.getLong(avatarId));
			userInfo.setType(cursor.getString(type));
			userInfo.setAccountType(cursor.getInt(accountType));
			userInfo.setPermission(cursor.getInt(permission));
			userInfo.setRemarkVersion(cursor.getInt(remarkVersion));
			userInfo.setBaseVersion(cursor.getInt(infoVersion));

			//设置机器人状态
			try {
				userInfo.setDevState(robotStateIndex != -1 ? cursor.getInt(robotStateIndex) : 0);
			} catch (Exception e) {
				userInfo.setDevState(0);
			}

			//设置模糊查询的关键字
			String shownName = userInfo.getRemark();
			// The remark is preferred as the shown name, and the nickname is used when the remark
			// is empty.
			if(TextUtils.isEmpty(shownName)){
				shownName = userInfo.getNickname();
			}
			// Account type 1 overrides remark and nickname with the filetransfer string, sets the
			// avatar id to -1 and uses the default_filetransfer icon. Pinyin, letter and search
			// key then derive from that string.
			if(userInfo.getAccountType() == 1){
				shownName = QHApplication.getInstance().getString(R.string.filetransfer);
				userInfo.setRemark(shownName);
				userInfo.setAvatarId(-1);
				userInfo.setDefaultAvatarId(R.mipmap.default_filetransfer);
				userInfo.setNickname(shownName);
			}
			String pinyin = PinyinUtils.toPinyin(shownName);
			userInfo.setPinyin(pinyin);

			String accountStr = userInfo.getAccount();
			// A 32-character account gets one fixed label when owner is negative and another
			// otherwise. This check takes precedence over the uid and pinyin cases.
			if(!TextUtils.isEmpty(accountStr) && accountStr.length() == 32){
				if(owner < 0){
					userInfo.setLetter("共享机器人");
				}else{
					userInfo.setLetter("机器人");
				}
			}else if(userInfo.getUid() == -3){
				userInfo.setLetter("知音");
			}else if(!TextUtils.isEmpty(pinyin)){
				// The letter is "#" when the shown name starts with a special character. Otherwise
				// it is the first pinyin character upper-cased, so "z" becomes "Z". Anything
				// outside A–Z, such as "3", also becomes "#".
				char header = shownName.charAt(0);
				if(CharUtils.isSpecialChar(header)){
					userInfo.setLetter("#");
				}else{
					String first = pinyin.substring(0, 1).toUpperCase();
					if(!InputValidator.matches(first,"[a-zA-Z]*")){
						first = "#";
					}
					userInfo.setLetter(first);
				}
			}else {
				userInfo.setLetter("#");
			}
			
			// Joins remark, nickname, the pinyin initials of each, and the full pinyin. Null
			// remark parts become empty, and joinWords skips those as well as a null nickname.
			String searchKey = joinWords(userInfo.getRemark() == null ? "" : userInfo.getRemark(), userInfo.getNickname(),
					userInfo.getRemark() == null ? "" : PinyinUtils.getPinyinInitials(userInfo.getRemark()),
					userInfo.getNickname() == null ? "" : PinyinUtils.getPinyinInitials(userInfo.getNickname()),
					userInfo.getPinyin());
			userInfo.setSearchMatch(searchKey);

			userInfos.add(userInfo);
		}
		return  userInfos;
	}
	
	public synchronized UserInfo getFriendByAccount(String account) {
		List<UserInfo> userInfos;
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		Cursor cursor = db.query(SQLParam.Friend.TABLE_NAME,null,"f_owner_id=? and f_account=?",
				new String[]{String.valueOf(Constant.UID),account},null,null,null);
		userInfos = cursorToUserInfos(cursor);
		cursor.close();
		// When several rows share the account, only the first is returned; when none match, the
		// result is null.
		if (userInfos != null && !userInfos.isEmpty()) {
			return userInfos.get(0);
		}
		return  null;
	}
}
