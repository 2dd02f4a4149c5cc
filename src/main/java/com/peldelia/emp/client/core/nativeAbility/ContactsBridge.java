/*
 * Bridges script calls to the device contacts provider: it reads every contact, or only those
 * whose sort key starts with a given prefix, and it inserts one new contact from a JSON
 * description. Each public entry stores its arguments in callArguments and a request code in
 * mCallback. It then either runs the matching do-method at once or asks for contacts permission
 * and lets mCallback resume the call with the stored arguments. Read results go back through
 * EventManager.callBack under the caller's funcId as an array of serialized Contact objects, and
 * the save reports to funcId plus Success or Fail. The async variants read on a new thread and
 * deliver through a Handler bound to the thread that started the read.
 */
package com.peldelia.emp.client.core.nativeAbility;

import android.Manifest;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.OperationApplicationException;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Event;
import android.provider.ContactsContract.CommonDataKinds.Nickname;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;

import com.alibaba.fastjson.JSONObject;
import com.peldelia.emp.client.core.BaseActivity;
import com.peldelia.emp.client.core.component.EventManager;
import com.peldelia.emp.client.core.component.bridge.BaseBridge;
import com.peldelia.emp.client.core.nativemodel.other.NativeContacts;
import com.peldelia.emp.client.core.permissions.AbstractPermissionHandler;
import com.peldelia.emp.client.debug.Log;

import java.util.ArrayList;
import java.util.HashMap;

public class ContactsBridge extends BaseBridge{

	/**
	 * Taken from the activity in the constructor and used by the by-name queries and the batch
	 * insert; the find-all reads fetch their own resolver from context instead.
	 */
	ContentResolver resolver;
	
	/**
	 * Helper built over the same resolver; the by-name reads call it once per field kind for each
	 * matched contact.
	 */
	NativeContacts contactsTools;

	/**
	 * Arguments of the latest public call, kept so the permission callback can resume that call;
	 * each public call overwrites them, so only the most recent arguments survive until the
	 * permission answer.
	 */
	private JSONObject callArguments;
	
	public ContactsBridge(BaseActivity context) {
		super(context);
		// mCallback is already set here because field initializers run before the rest of the
		// constructor body.
		mCallback.setGroupCode(515);
		resolver = context.getContentResolver();
		contactsTools = new NativeContacts(resolver);
	}
	
	/**
	 * Resumes a deferred call once the user answers the permission request: the request code set
	 * by the public method picks the do-method. Only the first entry of result is checked, so for
	 * saveContact it is the WRITE_CONTACTS answer. When that entry is not granted, nothing runs
	 * and the script gets no callback.
	 */
	AbstractPermissionHandler mCallback = new AbstractPermissionHandler() {

		@Override
		public void onPermissionCallback(int requestCode, String[] permission, int[] result) {
			if (result[0] == PackageManager.PERMISSION_GRANTED) {
				switch (requestCode) {
				// Both 710 from findAll and 711 from asyncFindAll resume through the
				// background-thread read.
				case 710:
					doAsyncFindAll(callArguments);
					break;
				case 711:
					doAsyncFindAll(callArguments);
					break;
				case 712:
					doFindByName(callArguments);
					break;
				case 713:
					doAsyncFindByName(callArguments);
					break;
				case 714:
					doSaveContact(callArguments);
					break;
				default:
					break;
				}
			} 
		}
	}; 
	
	/**
	 * 获取该手机上所有通讯录
	 * 
	 * @param params
	 */
	public void findAll(JSONObject params) {
		// Arguments and request code are stored before the check so that a later permission grant
		// can resume with them. From Android M, permissions are checked at run time; below it they
		// are granted at install, so the read runs directly.
		callArguments = params;
		mCallback.setRequestCode(710);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int hasPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
			if ( hasPermission == PackageManager.PERMISSION_GRANTED) {
				doFindAll(params);
			}else{
				context.requestGroupPermissions(new String[]{Manifest.permission.READ_CONTACTS},mCallback);
			}
        } else {
        	doFindAll(params);
        }
	}
	
	/**
	 * Reads every contact on the calling thread: one query lists contact ids, then for each id a
	 * second query over the Data table returns all of its rows, which are sorted into the Contact
	 * by mimetype. With no contacts the callback still fires, with an empty list.
	 */
	private void doFindAll(JSONObject params){
		//新建联系人列表保存往返数据
		ArrayList<String> contactList = new ArrayList<String>();
		//从context获得ContentResolver对象
		ContentResolver contentResolver = context.getContentResolver();  
		//获取存储联系人的URI
        Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,  
                new String[] { ContactsContract.Contacts._ID, },  
                                    null, null, null);
        //获取_ID的序号
        int idIndex = cursor.getColumnIndex(ContactsContract.Contacts._ID);  
        
        while (cursor.moveToNext()) { 
        	//通过序号保存联系人联系信息id
        	String id = cursor.getString(idIndex);  
        	Contact contact = new Contact(); 
        	//通过联系信息id查找数据表data中的对应项
        	Cursor contactInfoCursor = contentResolver.query(
        			ContactsContract.Data.CONTENT_URI, null, 
        			ContactsContract.Data.CONTACT_ID + "=" + id,null, null);
        	// Phones and emails are keyed phone0, phone1, ... and email0, email1, ... in row
        	// order, because the map size is taken before each put; for two phone rows the keys
        	// are phone0 then phone1. doSaveContact reads the same keys back.
        	HashMap<String,String> phoneList = new HashMap<String,String>(1);
        	HashMap<String,String> emailList = new HashMap<String,String>(1);
        	while (contactInfoCursor.moveToNext()) {
        		//map键值对  例：dataKinds(MimeType)/value
        		String mimetype = contactInfoCursor.getString(contactInfoCursor.
							getColumnIndex(ContactsContract.Data.MIMETYPE));
        		// Phone.NUMBER is the shared DATA1 column, so this same read gives the address on
        		// email rows; it is read for every row but used only by the first two branches.
        		String value = contactInfoCursor.getString(contactInfoCursor.
        											getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        		// contains matches the provider's versioned types such as
        		// vnd.android.cursor.item/phone_v2 and email_v2, while the other kinds are
        		// compared exactly.
        		if(mimetype.contains("/email")){
        			emailList.put("email"+emailList.size(), value);
        		}else if(mimetype.contains("/phone")){
        			phoneList.put("phone"+phoneList.size(), value);
        		}else if(mimetype.equals("vnd.android.cursor.item/name")){
        			contact.setFirstName(contactInfoCursor.getString(contactInfoCursor.
        							getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
        			contact.setLastName(contactInfoCursor.getString(contactInfoCursor.
        							getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));
        			
        		}else if(mimetype.equals("vnd.android.cursor.item/organization")){
        			String company = contactInfoCursor.getString(contactInfoCursor.
        							getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY)); 
        			String jobTitle = contactInfoCursor.getString(contactInfoCursor.
        							getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION));
        			String departmentName = contactInfoCursor.getString(contactInfoCursor.
        							getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
        			contact.setCompanyName(company);
        			contact.setJobTitle(jobTitle);
        			contact.setDepartmentName(departmentName);
        		}else if(mimetype.equals("vnd.android.cursor.item/note")){
        			contact.setNote(contactInfoCursor.getString(contactInfoCursor.
        					getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
        		}else if(mimetype.equals("vnd.android.cursor.item/nickname")){
        			contact.setNickName(contactInfoCursor.getString(contactInfoCursor.
        					getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));
        		}
        		// TYPE is DATA2, which other kinds share (a work phone's type has the same code), so
        		// only event rows are taken as the birthday.
        		int type = contactInfoCursor.getInt(contactInfoCursor
        				.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
        		// The birthday text comes from DATA1, the column Event.START_DATE names, which is
        		// where doSaveContact stores it.
        		if (mimetype.equals("vnd.android.cursor.item/contact_event") && type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
        			contact.setBirthday(contactInfoCursor.getString(contactInfoCursor.getColumnIndex(
        					Data.DATA1)));
        		}
        		
        	}
        	// Each per-contact cursor is closed before the next id is read, so at most two cursors
        	// are open at once.
        	contactInfoCursor.close();
        	contact.setPhone(phoneList);
        	contact.setEmail(emailList);
        	// Each Contact is serialized to a JSON string with fastjson before it is added to the
        	// list.
        	contactList.add(JSONObject.toJSONString(contact));
        } 
        cursor.close();
        
        // The list's toString already brackets and comma-separates the JSON strings, and one more
        // pair is added, so two contacts give [[{...}, {...}]].
        String listText = contactList.toString();
        EventManager.callBack(context, params.getString("funcId"), "[" + listText
				+ "]");
	}

	/**
	 * 获取该手机上所有通讯录(异步)
	 * @param params
	 */
	public void asyncFindAll(JSONObject params){
		// Same deferral as findAll, with request code 711.
		callArguments = params;
		mCallback.setRequestCode(711);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int hasPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
			if ( hasPermission == PackageManager.PERMISSION_GRANTED) {
				doAsyncFindAll(params);
			} else{
				context.requestGroupPermissions(new String[] { Manifest.permission.READ_CONTACTS },mCallback);
			}
        } else {
        	doAsyncFindAll(params);
        }
	}
	
	/**
	 * Runs the same two-level read as doFindAll on a new thread and hands the finished list to
	 * myHandler, so the callback runs on the thread that called this method. That thread must have
	 * a Looper for the no-argument Handler.
	 */
	private void doAsyncFindAll(final JSONObject params) {
		// 新建联系人列表保存往返数据
		final ArrayList<String> contactList = new ArrayList<String>(1);

		final Handler myHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// Only what 1, sent after the list is complete, triggers the callback; the 2 sent
				// on failure falls to default, so a failed read gives the script no answer.
				switch (msg.what) {
				case 1:
					// Reading contactList here comes after every add, because the worker sends
					// message 1 only after its loop ends.
					String listText = contactList.toString();
					EventManager.callBack(context, params.getString("funcId"), "[" + listText
							+ "]");
					break;
				default:
					break;
				}
			}
		};

		// Each call starts a separate thread with its own list and handler, so overlapping calls
		// do not share results.
		new Thread() {
			public void run() {
				try {
					// 从context获得ContentResolver对象
					ContentResolver contentResolver = context.getContentResolver();
					// 获取存储联系人的URI
					Cursor cursor = contentResolver.query(ContactsContract.Contacts.CONTENT_URI,
							new String[] { ContactsContract.Contacts._ID, }, null, null, null);
					while (cursor.moveToNext()) {
						// 通过序号保存联系人联系信息id
						String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
						Contact contact = new Contact();
						// 通过联系信息id查找数据表data中的对应项
						Cursor contactInfoCursor = contentResolver.query(
								ContactsContract.Data.CONTENT_URI, null, ContactsContract.Data.CONTACT_ID
										+ "=" + id, null, null);
						HashMap<String, String> phoneList = new HashMap<String, String>(1);
						HashMap<String, String> emailList = new HashMap<String, String>(1);
						while (contactInfoCursor.moveToNext()) {
							// map键值对 例：dataKinds(MimeType)/value
							String mimetype = contactInfoCursor.getString(contactInfoCursor
									.getColumnIndex(ContactsContract.Data.MIMETYPE));
							String value = contactInfoCursor.getString(contactInfoCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
							if (mimetype.contains("/email")) {
								emailList.put("email" + emailList.size(), value);
							} else if (mimetype.contains("/phone")) {
								phoneList.put("phone" + phoneList.size(), value);
							} else if (mimetype.equals("vnd.android.cursor.item/name")) {
								contact.setFirstName(contactInfoCursor
										.getString(contactInfoCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME)));
								contact.setLastName(contactInfoCursor
										.getString(contactInfoCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.StructuredName.FAMILY_NAME)));

							} else if (mimetype.equals("vnd.android.cursor.item/organization")) {
								String company = contactInfoCursor
										.getString(contactInfoCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Organization.COMPANY));
								String jobTitle = contactInfoCursor
										.getString(contactInfoCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Organization.JOB_DESCRIPTION));
								String departmentName = contactInfoCursor
										.getString(contactInfoCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Organization.DEPARTMENT));
								contact.setCompanyName(company);
								contact.setJobTitle(jobTitle);
								contact.setDepartmentName(departmentName);
							} else if (mimetype.equals("vnd.android.cursor.item/note")) {
								contact.setNote(contactInfoCursor.getString(contactInfoCursor
										.getColumnIndex(ContactsContract.CommonDataKinds.Note.NOTE)));
							} else if (mimetype.equals("vnd.android.cursor.item/nickname")) {
								contact.setNickName(contactInfoCursor
										.getString(contactInfoCursor
												.getColumnIndex(ContactsContract.CommonDataKinds.Nickname.NAME)));
							}
							int type = contactInfoCursor.getInt(contactInfoCursor
									.getColumnIndex(ContactsContract.CommonDataKinds.Event.TYPE));
							if (mimetype.equals("vnd.android.cursor.item/contact_event") && type == ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY) {
								contact.setBirthday(contactInfoCursor.getString(contactInfoCursor
										.getColumnIndex(Data.DATA1)));
							}

						}
						contactInfoCursor.close();
						contact.setPhone(phoneList);
						contact.setEmail(emailList);
						contactList.add(JSONObject.toJSONString(contact));
					}
					cursor.close();
					myHandler.sendEmptyMessage(1);
				} catch (Throwable e) {
					// Any error, including a null cursor from the query, ends the read here, and
					// the partly filled list is never sent.
					myHandler.sendEmptyMessage(2);
					Log.e("excuteSql", e.toString());
				}
			}
		}.start();
	}
	
	/**
	 * 获取该手机上通讯录
	 * @param params
	 */
	public void findByName(JSONObject params) {
		// Same deferral as findAll, with request code 712.
		callArguments = params;
		mCallback.setRequestCode(712);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int hasPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
			if ( hasPermission == PackageManager.PERMISSION_GRANTED) {
				doFindByName(params);
			}else{
				context.requestGroupPermissions(new String[]{Manifest.permission.READ_CONTACTS},mCallback);
			}
        } else {
        	doFindByName(params);
        }
	}
	
	/**
	 * Finds contacts whose sort_key starts with the name argument, so name "zh" becomes the LIKE
	 * argument "zh%", and a null name becomes "null%" by string concatenation. Each match is built
	 * through contactsTools, one lookup per field kind, and the callback uses the same array
	 * format as doFindAll.
	 */
	private void doFindByName(JSONObject params) {
		// 获取相关参数
		String name = params.getString("name");

		// 新建联系人列表保存往返数据
		ArrayList<String> contactList = new ArrayList<String>(1);

		// 查询语句
		// sort_key 包含姓、名、中间名的汉字拼音的组合，是一个拼音字串。比 display_name 整齐但比
		// phonebook_label 要乱些。
		// display_name 包含可读的姓名。最可读、最标准的一个。通常是 given_name + family_name，不是
		// family_name + given_name。
		Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
				"sort_key like ?", new String[] { name + "%" }, "display_name COLLATE LOCALIZED ASC");
		// 将光标移动到首位
		cur.moveToFirst();
		// 通讯录条目个数
		cur.getCount();

		// On an empty result moveToFirst leaves the cursor with isAfterLast true, so the loop is
		// skipped and an empty list is returned.
		while (!cur.isAfterLast()) {
			Contact contact = new Contact();
			// ID
			int contactId = cur.getInt(cur.getColumnIndex(Contacts._ID));
			// 当有电话号码时返回值大于0
			int phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

			// 电话号码
			if (phoneCount > 0) {
				// Phones are looked up only when HAS_PHONE_NUMBER is positive; otherwise the
				// Contact's phone is left unset.
				contact.setPhone(contactsTools.getPhoneOfContact(contactId));
			}

			// 邮箱
			contact.setEmail(contactsTools.getEmailOfContact(contactId));

			// 姓名
			String[] names = contactsTools.getFirstnameAndLastName(contactId);
			contact.setFirstName(names[0]);
			contact.setLastName(names[1]);

			// 生日
			contact.setBirthday(contactsTools.getBirthdayOfContact(contactId));

			// 公司
			String[] organization = contactsTools.getOrganizationOfContact(contactId);
			contact.setCompanyName(organization[0]);
			contact.setDepartmentName(organization[1]);
			contact.setJobTitle(organization[2]);

			// 备注
			contact.setNote(contactsTools.getNoteOfContact(contactId));

			// 昵称
			contact.setNickName(contactsTools.getNicknameOfContact(contactId));

			contactList.add(JSONObject.toJSONString(contact));

			cur.moveToNext();
		}
		cur.close();

		String listText = contactList.toString();
		EventManager.callBack(context, params.getString("funcId"), "[" + listText
				+ "]");
	}
	
	/**
	 * 获取该手机上通讯录(异步)
	 * @param params
	 */
	public void asyncFindByName(JSONObject params) {
		// Same deferral as findAll, with request code 713.
		callArguments = params;
		mCallback.setRequestCode(713);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int hasPermission = context.checkSelfPermission(Manifest.permission.READ_CONTACTS);
			if ( hasPermission == PackageManager.PERMISSION_GRANTED) {
				doAsyncFindByName(params);
			} else{
				context.requestGroupPermissions(new String[]{Manifest.permission.READ_CONTACTS},mCallback);
			}
        } else {
        	doAsyncFindByName(params);
        }
	}
	
	/**
	 * Runs the doFindByName read on a new thread, with myHandler posting the callback on the
	 * calling thread after message 1. contactList is captured by the handler and filled by the
	 * worker, which sends message 1 only after the cursor loop.
	 */
	private void doAsyncFindByName(final JSONObject params){
		// 获取相关参数
		final String name = params.getString("name");

		// 新建联系人列表保存往返数据
		ArrayList<String> contactList = new ArrayList<String>(1);

		final Handler myHandler = new Handler() {
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				switch (msg.what) {
				case 1:
					String listText = contactList.toString();
					EventManager.callBack(context, params.getString("funcId"), "[" + listText
							+ "]");
					break;
				default:
					break;
				}
			}
		};
		
		new Thread() {
			@Override
			public void run() {
				try {
					// 查询语句
					// sort_key 包含姓、名、中间名的汉字拼音的组合，是一个拼音字串。比 display_name 整齐但比
					// phonebook_label 要乱些。
					// display_name 包含可读的姓名。最可读、最标准的一个。通常是 given_name + family_name，不是
					// family_name + given_name。
					Cursor cur = resolver.query(ContactsContract.Contacts.CONTENT_URI, null,
							"sort_key like ?", new String[] { name + "%" }, "display_name COLLATE LOCALIZED ASC");
					// 将光标移动到首位
					cur.moveToFirst();
					// 通讯录条目个数
					cur.getCount();

					while (!cur.isAfterLast()) {
						Contact contact = new Contact();
						// ID
						int contactId = cur.getInt(cur.getColumnIndex(Contacts._ID));
						// 当有电话号码时返回值大于0
						int phoneCount = cur.getInt(cur.getColumnIndex(Contacts.HAS_PHONE_NUMBER));

						// 电话号码
						if (phoneCount > 0) {
							contact.setPhone(contactsTools.getPhoneOfContact(contactId));
						}

						// 邮箱
						contact.setEmail(contactsTools.getEmailOfContact(contactId));

						// 姓名
						String[] names = contactsTools.getFirstnameAndLastName(contactId);
						contact.setFirstName(names[0]);
						contact.setLastName(names[1]);

						// 生日
						contact.setBirthday(contactsTools.getBirthdayOfContact(contactId));

						// 公司
						String[] organization = contactsTools.getOrganizationOfContact(contactId);
						contact.setCompanyName(organization[0]);
						contact.setDepartmentName(organization[1]);
						contact.setJobTitle(organization[2]);

						// 备注
						contact.setNote(contactsTools.getNoteOfContact(contactId));

						// 昵称
						contact.setNickName(contactsTools.getNicknameOfContact(contactId));

						contactList.add(JSONObject.toJSONString(contact));

						cur.moveToNext();
					}
					cur.close();
					myHandler.sendEmptyMessage(1);
				} catch (Throwable e) {
					myHandler.sendEmptyMessage(2);
					Log.e("excuteSql", e.toString());
				}
				// This extra message has what 0 and is sent after either outcome; the handler's
				// default branch ignores it.
				Message msg = new Message();
				myHandler.sendMessage(msg);
			}
		}.start();
	}
	
	/**
	 * 将一个联系人添加到该手机上
	 */
	public void saveContact(JSONObject params) {
		// Same deferral as findAll with request code 714, but it checks WRITE_CONTACTS and
		// requests both write and read, write first, since the callback looks only at result[0].
		callArguments = params;
		mCallback.setRequestCode(714);
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
			int storageCheck = context.checkSelfPermission(Manifest.permission.WRITE_CONTACTS);
			if (storageCheck == PackageManager.PERMISSION_GRANTED) {
				doSaveContact(params);
			} else {
				context.requestGroupPermissions(new String[] {Manifest.permission.WRITE_CONTACTS,Manifest.permission.READ_CONTACTS},mCallback);
			}
        } else {
        	doSaveContact(params);
        }
	}
	/**
	 * Builds one batch that creates a raw contact, adds name, phone, email, birthday,
	 * organization, nickname and note rows to it, and applies everything in one applyBatch call. A
	 * missing contact object throws at the first field read, outside the try.
	 */
	private void doSaveContact(JSONObject params){
		JSONObject contact = params.getJSONObject("contact");
		String backId = params.getString("funcId");

		JSONObject phone = contact.getJSONObject("phone");
		JSONObject email = contact.getJSONObject("email");
		String nickName = contact.getString("nickName");
		String firstName = contact.getString("firstName");
		String lastName = contact.getString("lastName");
		String note = contact.getString("note");
		String companyName = contact.getString("companyName");
		String departmentName = contact.getString("departmentName");
		String jobTitle = contact.getString("jobTitle");
		String birthday = contact.getString("birthday");

		/***************************** 插入数据库 **********************************/
		// 在RawContacts表中建立空的联系人，取得联系人ID
		Uri uri = Uri.parse("content://com.android.contacts/raw_contacts");
		// Order matters: op1 must stay at index 0, since every later row takes raw_contact_id from
		// the back reference to operation 0.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		// 在RawContacts表中插入空联系人
		ContentProviderOperation op1 = ContentProviderOperation.newInsert(uri)
				.withValue("account_name", null).withValue("account_type", null).build();
		operations.add(op1);

		// 在Data数据表中插入姓名
		uri = Uri.parse("content://com.android.contacts/data");
		// The name row is added on every call, so a contact saved with neither name still gets a
		// name row with null given and family names; the birthday, organization, nickname and note
		// rows behave the same.
		ContentProviderOperation op2 = ContentProviderOperation.newInsert(uri)
				.withValueBackReference("raw_contact_id", 0) // 引用第一个操作插入的raw_contacts行id
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue(StructuredName.FAMILY_NAME, lastName)
				.withValue(StructuredName.GIVEN_NAME, firstName).build();
		operations.add(op2);

		// 在Data数据表中插入电话号码
		if (phone != null) {
			// Keys are read as phone0 up to phone(size-1), the format the find methods produce;
			// keys phone0 and phone1 insert two mobile numbers. With keys phone0 and phone2, size
			// is 2, so phone1 is read as null and phone2 is never read.
			for (int i = 0; i < phone.size(); i++) {
				ContentProviderOperation op3 = ContentProviderOperation.newInsert(uri)
						.withValueBackReference("raw_contact_id", 0)
						.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
						.withValue(Phone.NUMBER, phone.getString("phone" + i))
						.withValue(Phone.TYPE, Phone.TYPE_MOBILE).build();
				operations.add(op3);
			}
		}

		// 在Data数据表中插入邮箱
		if (email != null) {
			// Emails follow the same email0, email1, ... key scheme and are stored as work
			// addresses.
			for (int i = 0; i < email.size(); i++) {
				ContentProviderOperation op4 = ContentProviderOperation.newInsert(uri)
						.withValueBackReference("raw_contact_id", 0)
						.withValue("mimetype", "vnd.android.cursor.item/email_v2")
						.withValue(Email.DATA, email.getString("email" + i))
						.withValue(Email.TYPE, Email.TYPE_WORK).build();
				operations.add(op4);
			}
		}

		// 在Data数据表中插入生日
		ContentProviderOperation op5 = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/contact_event")
				.withValue(Event.START_DATE, birthday).withValue(Event.TYPE, Event.TYPE_BIRTHDAY)
				.build();
		// The birthday goes into START_DATE with TYPE_BIRTHDAY, which is exactly what the find-all
		// reads select.
		operations.add(op5);

		// 在Data数据表中插入公司调用参数
		ContentProviderOperation op6 = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/organization")
				.withValue(Organization.COMPANY, companyName) // 公司
				.withValue(Organization.JOB_DESCRIPTION, jobTitle) // 职位
				.withValue(Organization.DEPARTMENT, departmentName) // 部门
				.withValue(Organization.TYPE, Organization.TYPE_WORK).build();
		operations.add(op6);

		// 在Data数据表中插入昵称
		ContentProviderOperation op7 = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/nickname")
				.withValue(Nickname.NAME, nickName).build();
		operations.add(op7);

		// In the note db table
		ContentProviderOperation op9 = ContentProviderOperation
				.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", 0)
				.withValue("mimetype", "vnd.android.cursor.item/note")
				.withValue(Note.NOTE, note).build();
		operations.add(op9);

		// Either exception reports funcId plus Fail; success reports funcId plus Success, with an
		// empty payload in both cases.
		try {
			resolver.applyBatch("com.android.contacts",//这个AUTHORITY是ContactsContract.AUTHORITY的值 
					operations);
			EventManager.callBack(context, backId + "Success", "");
		} catch (RemoteException e) {
			EventManager.callBack(context, backId + "Fail", "");
			e.printStackTrace();
		} catch (OperationApplicationException e) {
			EventManager.callBack(context, backId + "Fail", "");
			e.printStackTrace();
		}
	}
}
