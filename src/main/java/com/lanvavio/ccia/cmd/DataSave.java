/*
 * Wraps Android SharedPreferences as a lazily created singleton that saves, reads and clears
 * string values by file name and key. The Context is taken from MyApplication.getContext when the
 * class loads, so that call must already return a usable context. Each method fetches the named
 * preferences again into sp.
 */
package com.lanvavio.ccia.cmd;

import android.content.Context;
import android.content.SharedPreferences;

import com.lanvavio.ccia.MyApplication;

public class DataSave {
	private static Context context = MyApplication.getContext();
	private SharedPreferences sp;
	private static DataSave instance;
	
	private DataSave(){
		
	}
	public static DataSave getInstance(){
		if(instance==null){
			instance = new DataSave();
		}
		return instance;
	}
	/**
	 * 存储到SharedPreferences
	 * @param file 要存储的File名称
	 * @param key  要存储的键值
	 * @param value 要存储的键对应的值
	 */
	public void Save(String file,String key,String value){
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.putString(key, value);
		// commit writes synchronously; its success flag is dropped here, while clearData returns
		// it.
		ed.commit();
	}
	/**
	 * 读取存储的SharedPreferences
	 * @param file 要存取的SharedPrefernces File名称
	 * @param key  要存取的Key
	 * @param de   取不到值时的默认值
	 */
	public String Read(String file,String key,String de){
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		return sp.getString(key, de);
	}
	
	/**
	 * 清空SharedPreferences
	 */
	public boolean clearData(String file){
		sp = context.getSharedPreferences(file, Context.MODE_PRIVATE);
		SharedPreferences.Editor ed = sp.edit();
		ed.clear();
		return ed.commit();
	}
	
}
