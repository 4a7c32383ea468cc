/*
 * Keeps remembered login accounts in a static Properties map keyed by account name, with each
 * value stored as "token||lastLoginMillis". loadAccounts must run first: until it creates the map,
 * adding does nothing, getAllAccounts returns an empty list and getToken returns null. Changes
 * stay in memory until saveAccounts writes the whole map as properties text into the "Login"
 * preferences, which XJConfigManager also uses. Tokens carry a 10-character prefix that getToken
 * removes, and getAllAccounts orders names by stored time, newest first.
 */
package com.zenverex.pay.manager;

import android.content.Context;
import android.util.Log;

import com.zenverex.pay.util.Md5Util;
import com.zenverex.pay.util.XJFileUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Properties;
import java.util.Set;

public class XJAccountManager {
	
	private static class Account {
		public String account;
		public String token;
		public long lastLoginTime;
	}
	
	private static Properties accounts;
	
	public static void loadAccounts(Context context) {
		if(accounts == null) accounts = new Properties();
		// Clearing first makes a repeat load replace the in-memory accounts rather than merge with
		// them.
		accounts.clear();		
		// kept in the app's private storage, where other apps can't read the tokens; the file that
		// earlier versions saved on the shared card is read until the accounts are saved here
		String ac = context.getSharedPreferences("Login", Context.MODE_PRIVATE).getString("accounts", null);
		if(ac == null) ac = XJFileUtils.readSdCard(".accounts.data");
		if(ac != null) {
			try {
				// If parsing fails part-way, the entries read before the error stay in the map.
				accounts.load(new ByteArrayInputStream(ac.getBytes()));
			} catch (Exception e) {
				e.printStackTrace();
				Log.e("XJAccount", "load accounts error");
			}
		}
	}
	
	public static void saveAccounts(Context context) {
		if(accounts == null) return;
		try {
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			accounts.store(os, "accounts");
			// commit writes to the preferences file before returning.
			context.getSharedPreferences("Login", Context.MODE_PRIVATE).edit().putString("accounts", os.toString()).commit();
		} catch (Exception e) {
			e.printStackTrace();
			Log.e("XJAccount", "save accounts error");
		}
	}
	
	public static void addAccount(String accountName, String token) {
		// The same millisecond value seeds the prefix hash and the account's time.
		Long timeVal = System.currentTimeMillis();
		// 10-character prefix, stripped again in getToken
		String tokenVal = Md5Util.md5("paysdk" + timeVal).substring(0, 10) + token;		
		Account account = new Account();
		account.account = accountName;
		account.token = tokenVal;
		account.lastLoginTime = timeVal;
		storeAccount(account);
	}
	
	public static void updateLastLoginTime(String accountName) {
		// Unknown names are ignored. A known name is rewritten with the current time, which moves
		// it to the front of getAllAccounts.
		Account account = findAccount(accountName);
		if(account != null) {
			account.lastLoginTime = System.currentTimeMillis();
			storeAccount(account);
		}
	}
	
	public static void removeAccount(String accountName) {
		// Only the in-memory entry is removed; saveAccounts must follow for the removal to last.
		if(accounts != null) accounts.remove(accountName);
	}
	
	public static List<String> getAllAccounts() {
		List<String> result = new ArrayList<String>();
		if(accounts != null) {
			Set<String> keys = accounts.stringPropertyNames();
			List<Account> list = new ArrayList<Account>();
			for(String key : keys) {
				// Keys whose value is empty, or only "||", are skipped because findAccount returns
				// null for them.
				Account account = findAccount(key);
				if(account != null) list.add(account);
			}
			// sort by last login time, newest first
			Collections.sort(list, new Comparator<Account>() {

				@Override
				public int compare(Account lhs, Account rhs) {
					// Comparing explicitly instead of subtracting the longs keeps the int result
					// from overflowing. Ties return 0, and Collections.sort is stable, so equal
					// times keep key-set order.
					if(lhs.lastLoginTime > rhs.lastLoginTime) return -1;
					else if(lhs.lastLoginTime < rhs.lastLoginTime) return 1;
					return 0;
				}				
				
			});
			for(Account account : list) {
				result.add(account.account);
			}
		}
		return result;
	}
	
	private static Account findAccount(String key) {
		if(accounts == null) return null;
		String info = accounts.getProperty(key);
		if(info == null || info.length() == 0) return null;
		// The pipes are escaped because a bare "|" means alternation in a regex. For example,
		// "abcdefghijXYZ||42" gives token "abcdefghijXYZ" and time 42. "abcdefghijXYZ||" gives one
		// part, since split drops trailing empties, so the time stays 0.
		String[] parts = info.split("\\|\\|");
		Account result = null;
		// A value of exactly "||" splits into zero parts, so null is returned.
		if(parts.length > 0) {
			result = new Account();
			result.account = key;
			result.token = parts[0];
			if(parts.length > 1 && parts[1].length() > 0) {
				try {
					result.lastLoginTime = Long.parseLong(parts[1]);
				} catch (Exception e) {
					// malformed time is ignored
				}				 
			}
		}
		return result;
	}
	
	private static void storeAccount(Account account) {
		if(accounts == null) return;
		String info = account.token + "||" + System.currentTimeMillis();
		accounts.put(account.account, info);
	}
	
	public static String getToken(String account) {
		String result = null;
		if(accounts == null) return null;
		Account ac = findAccount(account);
		if(ac != null && ac.token != null) {
			// Removes the prefix added in addAccount: a stored "abcdefghijXYZ" returns "XYZ".
			result = ac.token.substring(10);
		}
		return result;
	}
	
}
