/*
 * Gives read access to a bundled SQLite database of provinces, cities and zones. The constructor
 * copies the china_Province_city_zone asset into the app's databases directory when the file is
 * absent, then opens it once. The query methods read T_Province, T_City and T_Zone into Region2
 * objects, tagging provinces, cities and zones with 4, 5 and 6. List queries return an empty list
 * when nothing matches, and the single-row lookups return an empty Region2 rather than null.
 */
package tj.proj.org.aprojectemployee.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import tj.proj.org.aprojectemployee.model.Region2;

public class CitysDBManager {
	
	private Context context;
	private SQLiteDatabase database;
	/**
	 * Copy buffer of 300 × 1024 = 307200 bytes.
	 */
	private final int bufferSize = 300 * 1024; 
    /**
     * When the data directory is /data, this yields
     * /data/data/tj.proj.org.aprojectemployee/databases, the package's own databases folder.
     */
    public static final String databaseDir = "/data" +Environment.getDataDirectory().getAbsolutePath()+"/tj.proj.org.aprojectemployee/databases";
    
    public CitysDBManager(Context context) { 
        this.context = context;
        String databaseFilenames = databaseDir+"/ChinaProvinceCityZone.db";
        database = openDatabase(databaseFilenames);
    }
    
    /**
     * 读取数据库文件，并返回数据库
     * @param dbfile
     * @return
     */
    private SQLiteDatabase openDatabase(String dbfile) {  
        try {  
            File file = new File(dbfile);
            // The copy happens only when no file exists yet at that path.
            if (!file.exists()) {  
                file.getParentFile().mkdirs();  
                InputStream in = context.getAssets().open("china_Province_city_zone");  
                // Writing to a .tmp file and renaming it afterwards means an interrupted copy
                // never leaves a partial file at the final path, so the next run copies again.
                File tmp = new File(dbfile + ".tmp");
                FileOutputStream out = new FileOutputStream(tmp);  
                byte[] buffer = new byte[bufferSize];  
                int size = 0;  
                // read returns -1 at the end of the stream, which ends the loop; each write covers
                // only the size bytes actually read.
                while ((size = in.read(buffer)) > 0) {
                    out.write(buffer, 0, size);  
                }  
                out.close();  
                in.close();  
                if (!tmp.renameTo(file)) {
                    throw new IOException("rename failed");
                }
            }  
            SQLiteDatabase database = SQLiteDatabase.openOrCreateDatabase(dbfile, null);  
            return database;  
        } catch (FileNotFoundException e) {
            Log.e("Database", "File not found");  
            e.printStackTrace();  
        } catch (IOException e) {  
            Log.e("Database", "IO exception");  
            e.printStackTrace();  
        }  
        return null;  
    }
    
    public List<Region2> getProvinces() {
    	Cursor cur = database.query("T_Province", 
		    	new String[] { "ProName", "ProSort" }, null, null, null,
		    	null, null);
    	List<Region2> provinces = new ArrayList<Region2>();
    	if (cur != null) {
	    	while (cur.moveToNext()) {
	    		String name = cur.getString(cur
	    				.getColumnIndex("ProName"));
	    		int sort = cur.getInt(cur
	    				.getColumnIndex("ProSort"));
	    		provinces.add(new Region2(name, sort, 4));
	    	}
	    	cur.close();
    	}
    	return provinces;
    }
    
    public List<Region2> getCities(int parentCode) {
    	// parentCode is matched against the ProID column, and each city's code comes from
    	// CitySort.
    	Cursor cur = database.query("T_City",    
    		new String[] { "CityName", "CitySort" }, "ProID=?",
    		new String[] { String.valueOf(parentCode) }, null, null, null);
    	List<Region2> citys = new ArrayList<Region2>();
    	if (cur != null) {
	    	while (cur.moveToNext()) {
	    		String name = cur.getString(cur
	    				.getColumnIndex("CityName"));
	    		int sort = cur.getInt(cur
	    				.getColumnIndex("CitySort"));
	    		citys.add(new Region2(name, sort, parentCode, 5));
	    	}
	    	cur.close();
    	}
    	return citys;
    }
    
    public List<Region2> getZones(int cityId) {
    	Cursor cur = database.query("T_Zone",   
    		new String[] { "ZoneName", "ZoneID" }, "CityID=?",
    		new String[] { String.valueOf(cityId) }, null, null, null);
    	List<Region2> zones = new ArrayList<Region2>();
    	if (cur != null) {
	    	while (cur.moveToNext()) {
	    		String name = cur.getString(cur
	    				.getColumnIndex("ZoneName"));
	    		int sort = cur.getInt(cur
	    				.getColumnIndex("ZoneID"));
	    		zones.add(new Region2(name, sort, cityId, 6));
	    	}
	    	cur.close();
    	}
    	return zones;
    }
    
    public Region2 getCityByBaiduId(int baiduId) {
    	// Null columns read the whole row so CityName, CitySort and ProID can all be fetched; only
    	// the first match is used.
    	Cursor cur = database.query("T_City", null, "BaiDuId=?",
    		new String[] { String.valueOf(baiduId) }, null, null, null);
		// Created before the query, so a missing match still returns a non-null Region2 with unset
		// fields.
		Region2 city = new Region2();
    	if (cur != null && cur.moveToFirst()) {
    		city.setName(cur.getString(cur.getColumnIndex("CityName")));
    		city.setCode(cur.getInt(cur.getColumnIndex("CitySort")));
    		city.setParentCode(cur.getInt(cur.getColumnIndex("ProID")));
    		city.setType(5);
    	}
    	if (cur != null) {
    		cur.close();
    	}
    	return city;
    }
    
    public Region2 getProvinceBySort(int id) {
    	Cursor cur = database.query("T_Province", null, "ProSort=?",
    		new String[] { String.valueOf(id) }, null, null, null);
    	Region2 region = new Region2();
    	if (cur != null && cur.moveToFirst()) {
	    	region.setName(cur.getString(cur.getColumnIndex("ProName")));
	    	// The code is the requested ProSort value itself and is not read back from the row.
	    	region.setCode(id);
    		region.setType(4);
    	}
    	if (cur != null) {
    		cur.close();
    	}
    	return region;
    }


}
