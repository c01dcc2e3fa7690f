/*
 * Application subclass that, when the process starts, picks a storage root on external storage if
 * it is mounted and in internal files otherwise. It creates that root with a .nomedia marker, then
 * creates and empties a temporary snapshot folder, opens the greenDAO database and loads the saved
 * login. The rest of the app reads these results through public static fields, so those fields
 * keep their defaults until onCreate has run. It also derives a device password and device type
 * from the connected Wi-Fi SSID, and offers static file helpers for existence checks, path
 * creation and copying.
 */
package com.melbelio.FindCam.base;

import android.app.Application;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.melbelio.FindCam.dao.DaoMaster;
import com.melbelio.FindCam.dao.DaoSession;
import com.melbelio.FindCam.data.Contact;
import com.melbelio.FindCam.data.UserRecord;
import com.melbelio.FindCam.stream.MediaUtils;
import com.melbelio.FindCam.dao.LogBeanDao;
import com.melbelio.FindCam.dao.UserDao;
import com.melbelio.FindCam.dao.UserLoginDao;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class UfcApp extends Application{
	
	static Context context;	
	public static UfcApp instance;

	static private List < UserRecord> userLogins;
	
	public static String rootDir;	
	public static String dbName = "users.db";
	
	public static String snapDir;
	
	public static String deviceIp="192.168.11.10";
	
	/**
	 * Built once when the class loads, so assigning deviceIp later does not change this URL.
	 */
	public static String rtspUrl = "rtsp://" + deviceIp + "/avi_pcm_rt/rear.sd";
	 
	public static String charTableSource = "akfhecgdrbAunpqjstmvzyxwHK";
	/**
	 * Filled from charTableSource in onCreate and null before that.
	 */
	public static char[] charTable;
	
	public static String deviceFlagKey="bIsFrom_30W_Device";
	public static String curUserName="";
	public static String curUserPwd="";
	/**
	 * Set to 1 by loadUserLogins when the login table was empty and a default record was inserted,
	 * and to 0 when a stored record was read.
	 */
	public static int loginByDefault;

	public static UserDao userDao;
	public static LogBeanDao logBeanDao;
	public static UserLoginDao userLoginDao;
	public static Contact currentContact;
	
	public static int casePickMode;

	
	public static int caseIndex=-1;
	public static int casePictureIndex=-1;
	
	public static int devTypeDefault=-10;
	
	//0 - 30W device
	//1 - 800W device
	public static int devType30W=0;
	public static int devType800W=1; 
	
	public String fileSuffix=".mp4";
	
	private String userName="";
	private String userPwd="";
	private String userDate="";

	public static boolean fileExists(String filepath){
		File file = new File(filepath);

		if( file.exists()){
			return true;
		}
		else {
			return false;
		}
	}
	
    /**
     * Deletes everything below the given directory but keeps the directory itself. For a plain
     * file or an unlistable directory, listFiles gives null and the method returns at once.
     * Subdirectories are emptied first because File.delete fails on a non-empty directory.
     */
    protected void deleteRecursive(File fileOrDirectory) {  
        File[] files = fileOrDirectory.listFiles();  
    	  
        //Not a directory or cannot be listed: nothing to delete
        if (files == null) {  
            return;  
        }  
        else {  
            for (File child : files)  
            {  
                if (child.isDirectory()) //if directory found, delete recursive again  
                {  

                	deleteRecursive(child);  
                	try{
                		child.delete();
                	} catch (Exception e) {   

                	}
                }  
                //if file found, delete it
                else if( child.exists() )	
                {  
                	// On a plain file this call returns at once, since listFiles gives null.
                	deleteRecursive(child);
                	try{
                		child.delete();
                	} catch (Exception e) {   

                	}

                }  

            }  
        } 
    }  	
	@Override
	public void onCreate() {
		super.onCreate();
		
		context=getApplicationContext();
		instance=this;
		
		charTable = charTableSource.toCharArray();
		
		if(isSdMounted())
		{
			rootDir = Environment.getExternalStorageDirectory().getAbsolutePath() + "/SampleCamApp/";
		}
		else
		{
			rootDir = getFilesDir().getAbsolutePath() + "/SampleCamApp/";
		}
		
		File vdir = new File(rootDir);
		if (!vdir.exists()) {// create if missing
			try {
				vdir.mkdir();
			} catch (SecurityException e) {
			}
		}
		// createPath sees the dot and creates an empty file, which tells Android media scanners to
		// skip the folder.
		createPath(rootDir+".nomedia"); // avoid media scanning
		
		snapDir = rootDir + "tmpSnap/";
		vdir = new File(snapDir);
		if(!vdir.exists())
		{
			try{
				vdir.mkdir();
			} catch(SecurityException e) {
				
			}
		}
		
		// Runs on every start, so snapshots in tmpSnap never survive a restart; the folder itself
		// is kept.
		deleteRecursive(vdir);	//delete all the temporary snapshots
		
        // initDaos must run first because loadUserLogins uses userLoginDao.
        initDaos();
		loadUserLogins();
	}


	@Override
	public void onTerminate() {
		super.onTerminate();   
		System.out.print("key, app terminate");
	}
	
	/**
	 * Creates a file if the path contains a dot, otherwise a directory.
	 * @param path
	 */
	public static void createPath(String path) {
		File f = new File(path);
		// Any dot anywhere in the path counts, including one in a parent directory name, so
		// "a.b/c" is treated as a file. mkdir creates only the last level and needs the parent to
		// exist.
		if (path.indexOf(".") != -1) {
			// 创建文件
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
			System.out.println("创建了文件");
		} else {
			// 创建目录
			f.mkdir();
			System.out.println("创建了文件夹");
		}
	}	
	
	
	public static Context getContext() {
		return context;
	}
	
	/**
	 * Reads the SSID of the current Wi-Fi connection. For names of the form WIFI_<hex> or
	 * WiFi_<hex>, it returns the hex part as the password and writes the device type into
	 * nDevType[0]; otherwise it returns "" and leaves nDevType untouched. Example: the SSID
	 * "WIFI_1A2b" is unquoted, the prefix WIFI_ matches, and 1A2b is hex, so the method returns
	 * 1A2b with type devType30W (0).
	 */
	protected String getDevPwdFromWifi(int[] nDevType){
		String sSSID = null;
		String pwd = "";
		
		WifiManager wifiMgr = (WifiManager) getSystemService(Context.WIFI_SERVICE);
		if(wifiMgr!=null){
			WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
			if(wifiInfo!=null){
				 sSSID = wifiInfo.getSSID();
				 // getSSID wraps UTF-8 names in double quotes, so the quotes are stripped before
				 // the prefix test.
				 if (sSSID.length() > 2 && sSSID.charAt(0) == '"' && sSSID.charAt(sSSID.length()-1) == '"') 
				 {
					 sSSID = sSSID.substring(1, sSSID.length()-1);
				 }		
				if(sSSID!=null && !sSSID.isEmpty()){
					// An SSID starting with "<un", as in the platform's unknown-SSID placeholder,
					// gives no password.
					if(sSSID.charAt(0)=='<' && sSSID.charAt(1)=='u'&&sSSID.charAt(2)=='n')
        			{
        				pwd = "";				                				
					}else if(sSSID.length()>5){
						//WIFI_,30W
						//WiFi_,800W
						String sTmp = sSSID.substring(0, 5);
						// The prefix match is case-sensitive: WIFI_ selects the 30W type and WiFi_
						// the 800W type. A suffix that is not hex leaves pwd empty and the type
						// unset.
						if(sTmp.equals("WIFI_")){
							sTmp = sSSID.substring(5);
							System.out.println("pwd,WIFI_,30W sTmp="+sTmp);
							if(isHexString(sTmp)){
								pwd = sTmp;
								nDevType[0] = devType30W;
							}
						}else if(sTmp.equals("WiFi_")){
							sTmp = sSSID.substring(5);
							System.out.println("pwd,WiFi_,800W sTmp="+sTmp);
							if(isHexString(sTmp)){
								pwd = sTmp;
								nDevType[0] = devType800W;
							}
						}
					}
				}
			}
		}		
		return pwd;
	}
	
	/**
	 * Returns -1 when the SSID matches neither pattern, because nDevType keeps its initial value.
	 */
	public int getDevTypeFromWifi(){
		int[] nDevType = {-1};
		String pwd = getDevPwdFromWifi(nDevType);
		System.out.println("getDevTypeFromWifi(.)="+pwd+",nDevType[0]="+nDevType[0]);
		return nDevType[0];
	}
	
	/**
	 * True only for a non-empty string in which every character is 0-9, a-f or A-F. For example,
	 * "1A2b" gives true, while "" and "1G" give false.
	 */
	protected boolean isHexString(String hex){
		
		boolean isHex = false;
		if(hex==null || hex.isEmpty())
    	{
    		return isHex;
    	}
    	
    	for(int i = 0; i < hex.length(); i++) 
    	{  
    		char ch = hex.charAt(i);  
    		if((ch >= 'a' && ch <= 'f')  
    				||(ch>='A' && ch<='F')  
    				||(ch>='0' && ch<='9'))
    		{
    			isHex = true;
    		}
    		else return false;
    	}
    	
    	return isHex;
	}
	
	
	/**
	 * Inserts a record with the userName and userPwd fields, which are still empty, and today's
	 * date stamp; the null id lets the database assign the key.
	 */
	protected void addDefaultUser(){
		String loginTime = MediaUtils.getDateStamp();
		UserRecord logUser = new UserRecord( null,  userName, userPwd, loginTime, 0L, "", "");
		userLoginDao.insert(logUser);
	}	
	
	/**
	 * Loads all stored login records. With none, it inserts a default record. Otherwise it copies
	 * the first record's user name and nick-name field into curUserName and curUserPwd. If that
	 * record's remark, which holds the last login date, differs from today's stamp, the remark is
	 * set to today and the timestamp reset to 0 before the row is updated.
	 */
	private void loadUserLogins()
	{
        userLogins = userLoginDao.queryBuilder().list();
        if(userLogins.size()<1){       	
        	addDefaultUser();
        	loginByDefault = 1;
        	System.out.println("pwd, mUserLogins.size()<1, sm_bLoginByDefault=1");
        }
        else{

        	//only the first record is used
        	String sCurDate = MediaUtils.getDateStamp();
        	for(UserRecord user:userLogins){
        		System.out.println("pwd, mUserLogins.size()>=1, sm_bLoginByDefault=0: "
        				+ user.getUserName());
        		
        		curUserName = user.getUserName();
        		curUserPwd = user.getNickName();
        		
        		String sLastLoginDate = user.getRemark();
        		loginByDefault = 0;
        		//a new day: store the current date and reset the timestamp
        		if(!sLastLoginDate.equals(sCurDate))
        		{
        			user.setRemark(sCurDate);
        			user.setTimestamp(0L);
        			userLoginDao.update(user);
        			System.out.println("pwd, update sCurDate from UfcApp.sUserLoginDao");
        		}
        		// Only the first record is processed.
        		break;
			}
        }
	}
	
    public boolean isSdMounted() { 
        return Environment.MEDIA_MOUNTED.equals( 
                Environment.getExternalStorageState()); 
    }	

    /**
     * Opens or creates users.db through the generated helper and keeps one session's DAOs in
     * static fields for the whole app.
     */
    private void initDaos(){

        DaoMaster.DevOpenHelper devHelper = new DaoMaster.DevOpenHelper(this, dbName, null);
        SQLiteDatabase db = devHelper.getWritableDatabase();
        DaoMaster daoMaster = new DaoMaster(db);
        DaoSession daoSession = daoMaster.newSession();
        userDao = daoSession.getUserDao();
        
        logBeanDao =  daoSession.getLogBeanDao();
        userLoginDao =  daoSession.getUserLoginDao();
    }   
    
    /**
     * Copies a file in 1444-byte chunks and overwrites newPath. A missing source does nothing, and
     * any exception is printed and swallowed, so callers get no signal of failure.
     */
    public static void copyFile(String oldPath, String newPath)
    {
        try
        {
            int bytesum = 0;
            int byteread = 0;
            File oldfile = new File(oldPath);
            if (oldfile.exists())
            { //文件存在时
                try (InputStream inStream = new FileInputStream(oldPath); //读入原文件
                     FileOutputStream fs = new FileOutputStream(newPath))
                {
                    byte[] buffer = new byte[1444];
                    while ( (byteread = inStream.read(buffer)) != -1)
                    {
                        bytesum += byteread; //字节数 文件大小
                        System.out.println(bytesum);
                        fs.write(buffer, 0, byteread);
                    }
                }
            }
        }
        catch (Exception e)
        {
            System.out.println("复制单个文件操作出错");
            e.printStackTrace();
        }

    }
    
}
