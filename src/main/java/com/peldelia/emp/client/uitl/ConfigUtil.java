/*
 * Maps flat XML files to and from plain objects by reflection: each child element of the root
 * fills the field of the same name, and each declared field is written as a child element.
 * parse(String, Class) sleeps 300 ms and asks FileUtil.getFileInputStream for the file, repeating
 * until it gets a stream. It then hands the stream to parse(InputStream, Class), which creates the
 * object, skips the root tag and assigns each later element's text through setFieldValue.
 * saveXml(String, ...) opens a file and delegates to saveXml(OutputStream, ...), which wraps
 * writeXml between document start and end; writeXml writes one tag per field through writeTag.
 */
package com.peldelia.emp.client.uitl;

import android.util.Xml;

import com.peldelia.emp.client.debug.Log;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlSerializer;

public class ConfigUtil{

	/***创建实体对像***/
	public static Object parse(String fileName, Class<?> clasz){
		InputStream is = null;
		try{
			Log.v("rss", "开始解析XML..." + fileName);
			// i counts attempts. For appConfig.xml the loop returns null once i exceeds 10, which
			// is after 11 attempts and about 3.3 seconds of sleeping; for any other file it keeps
			// polling with no limit.
			int i = 0;
			while(true){
				if(is != null)
					return parse(is, clasz);
			/*appConfig.xml 重试超过10次仍未取到则放弃，其它文件一直重试*/
				else{
					if(fileName.endsWith("appConfig.xml")&&i>10){
						return null;
					}
					// The sleep comes before the first read as well, so even a file that is
					// already present is opened only after 300 ms.
					Thread.sleep(300);
					is = FileUtil.getFileInputStream(fileName);
				}
				i++;
			}

		}catch(Exception e){
			Log.e("rss", "解析XML异常：" + fileName + e.getMessage());
			// Any failure is logged and rethrown as the unchecked EmpException carrying the cause;
			// this includes an interrupted sleep and a failure to create the object.
			throw new EmpException("","解析XML异常："+ e.getMessage(), e);
		}finally{
			// This also runs after the return of the parsed result, so the stream is closed
			// whether parsing ends or fails.
			if(is != null){
				try{
					is.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	public static Object parse(InputStream is, Class<?> c)
			throws XmlPullParserException, IOException,
                   IllegalAccessException, InstantiationException{
		// c needs an accessible no-argument constructor; otherwise newInstance throws to the
		// caller.
		Object instance = c.newInstance();

		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "UTF-8");

		// The first start tag is the root element and is skipped; every later start tag is taken
		// as a property name.
		boolean isHead = true;
		int eventType = parser.getEventType();
		while(eventType != XmlPullParser.END_DOCUMENT){
			try{
				switch(eventType){
					case XmlPullParser.START_TAG:
						if(isHead){
							isHead = false;
						}else{
							String propertyName = parser.getName();
							// nextText returns the element's text and leaves the parser on its end
							// tag; it throws if the element contains a child tag. For example,
							// <cfg><theme>blue</theme></cfg> sets theme to "blue".
							String propertyValue = parser.nextText();
							setFieldValue(instance, propertyName, propertyValue);
						}
						break;
					default:
						break;
				}
				eventType = parser.next();
			}catch(Exception e){
				e.printStackTrace();
				break;
			}
		}
		return instance;
	}

	/**
	 * 为对象的属性设置值
	 * 
	 * @param propertyObj
	 *            设置属性的类对像
	 * @param propertyName
	 *            需要设置属性名
	 * @param propertyValue
	 *            设置的属性值
	 */
	public static void setFieldValue(Object propertyObj, String propertyName, Object propertyValue){
		try{
			Class<? extends Object> objC = propertyObj.getClass();
			// getDeclaredField sees only fields of the object's own class, not inherited ones. An
			// unknown tag name, or a value whose type does not fit the field, is logged and
			// skipped.
			Field field = objC.getDeclaredField(propertyName);// __接收类对像字段
			field.setAccessible(true);
			field.set(propertyObj, propertyValue);
		}catch(Exception e){
			Log.e("error", "property not found!" + propertyObj.getClass().getName()
					+ "-->" + propertyName);
		}
	}

	/***
	 * 保存xml文件
	 * 
	 * @param fileName
	 *            xml文件名
	 * @param obj
	 *            保存对像
	 * @param rootName
	 *            xml根节点名称
	 */
	public static void saveXml(String fileName, Object obj, String rootName){

		FileOutputStream fos = null;
		try{
			// FileOutputStream truncates an existing file at this path before anything is written.
			fos = new FileOutputStream(fileName);
			saveXml(fos, "utf-8", obj, rootName);
		}catch(FileNotFoundException e){
			// Each failure is only logged, so callers cannot tell whether the file was written.
			Log.e("error", "保存XML异常：" + e.getMessage());
		}catch(IllegalArgumentException e){
			Log.e("error", "保存XML异常：" + e.getMessage());
		}catch(IllegalStateException e){
			Log.e("error", "保存XML异常：" + e.getMessage());
		}catch(IOException e){
			Log.e("error", "保存XML异常：" + e.getMessage());
		}catch(IllegalAccessException e){
			Log.e("error", "保存XML异常：" + e.getMessage());
		}finally{
			if(fos != null){
				try{
					fos.close();
				}catch(IOException e){
					e.printStackTrace();
				}
			}
		}
	}

	/***
	 * 获取一个OutputStream,将数据输出给指定的对像 一个xml序列化类
	 * 
	 * @param OutputStream
	 * @param encoding
	 * @param o
	 * @param headName
	 *            head头名称,headName与实体名称一样
	 * @throws IllegalStateException
	 * @throws IllegalArgumentException
	 * @throws IOException
	 * @throws IllegalAccessException 
	 ***/
	public static void saveXml(OutputStream OutputStream, String encoding, Object o,
			String headName) throws IllegalArgumentException, IllegalStateException,
                                IOException, IllegalAccessException{
		XmlSerializer serializer = Xml.newSerializer();
		serializer.setOutput(OutputStream, encoding);
		serializer.startDocument(encoding, true);
		writeXml(serializer, o, headName);
		serializer.endDocument();
		// The stream it was given is closed here, so the caller cannot write to it after this
		// call.
		OutputStream.close();
	}

	/**
	 * 写入xml
	 * 
	 * @param serializer
	 *            xml序列类
	 * @param obj
	 *            需要写入的对像
	 * @throws IllegalAccessException 
	 * @throws IOException 
	 * @throws IllegalStateException 
	 * @throws IllegalArgumentException 
	 */
	public static void writeXml(XmlSerializer serializer, Object obj, String headName)
			throws IllegalArgumentException, IllegalStateException, IOException,
                   IllegalAccessException{
		Class<?> objC = obj.getClass();
		serializer.startTag(null, headName);
		// getDeclaredFields includes static fields, which are written too, but not inherited ones;
		// its order is not guaranteed.
		Field[] field = objC.getDeclaredFields();
		for(int i = 0; i < field.length; i++){
			field[i].setAccessible(true);
			String fileName = field[i].getName();// __获取字段名称
			Object fileValue = field[i].get(obj);
			String value = "";
			// A null field becomes an empty tag, so reading the file back through parse gives it
			// an empty string instead of null.
			if(fileValue != null){
				value = field[i].get(obj).toString();// __获取字段值
			}
			writeTag(serializer, fileName, value);
		}

		serializer.endTag(null, headName);
	}

	/***
	 * 写入标签
	 * 
	 * @param serializer
	 *            xml序列类
	 * @param tagName
	 *            标签名
	 * @param tagValue
	 *            标签值
	 * @throws IOException 
	 * @throws IllegalStateException 
	 * @throws IllegalArgumentException 
	 */
	private static void writeTag(XmlSerializer serializer, String tagName, String tagValue)
			throws IllegalArgumentException, IllegalStateException, IOException{
		serializer.startTag(null, tagName);
		// text escapes markup characters such as < and & in the value.
		serializer.text(tagValue);
		serializer.endTag(null, tagName);
	}
}
