package com.quanodor.common;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 读取配置文件类，该类可以读取指定名字的配置文件的配置信息<br>
 * 配置文件分为小节和键值,其格式为<br>
 * [section]<br>
 * key1=value1<br>
 * key2=value2<br>
 * ......<br>
 * 
 * 注意:<br>
 * 注释必须以#开头<br>
 * 每个section都必须以[]括起来<br>
 * 键和值首尾的空格会被去掉,中间的空格会被当作内容的一部分去读取<br>
 * 
 */
public class ConfigReader
{
	/**
	 * 解析配置文件信息的映射图,存储配置文件解析内容的地方
	 */
	private Map<String,Map<String,List<String>>> map=null;
	/**
	 * 当前正在解析小节的名字,因为有可能出现的是无section的键值对,所以
	 * 值初始化为null
	 */
	private String currentSection=null;
	/**
	 * ConfigReader构造函数,传递一个指定配置文件的名字读取其中的配置信息
	 * 
	 * @param file
	 *            配置文件的文件名[内置时为assets中的路径,否则为文件路径]
	 */
	public ConfigReader(String file)
	{
		// 新建对解析内容保存的容器:map
		map = new HashMap<String, Map<String, List<String>>>();
		try
		{
			BufferedReader buf;
			// The flag picks the source: an assets path when built in, a file-system path
			// otherwise. Both are decoded as GB2312.
			if(Global.s_pKM.m_isBuiltIn==true){
				buf = new BufferedReader(new InputStreamReader(word2007app.myapp.getAssets().open(file),"GB2312"));
			}else{
				buf = new BufferedReader(new InputStreamReader(new FileInputStream(file),"GB2312"));
			}
			read(buf);
			// This close is skipped when reading throws, because it is outside any finally block.
			buf.close();
		} catch (IOException e)
		{
			// Read errors are only printed, so the object may hold an empty or partly filled map.
			e.printStackTrace();
		}
	}

	/**
	 * 将一个key-value信息添加到map映射图中已存在的section里去
	 * 
	 * @param map
	 *            保存配置文件内容的映射图
	 * @param section
	 *            键值对所属的section名字
	 * @param key
	 *            键
	 * @param value
	 *            值
	 */
	private void addKeyValue(Map<String, Map<String, List<String>>> map,
			String section, String key, String value)
	{
		// 不属于任何section的键值对被忽略
		if (section == null)
		{
			return;
		}
		// Sections and keys are stored in lower case, and get() lowers its arguments too, so
		// lookups ignore case.
		section=section.toLowerCase();
		String lkey=key.toLowerCase();
		if (map.containsKey(section))
		{
			Map<String, List<String>> map2 = map.get(section);
			// A repeated key does not overwrite. Each value is appended in file order, so "k=1"
			// then "k=2" gives [1, 2].
			if (!map2.containsKey(lkey))
			{
				List<String> list = new ArrayList<String>();
				list.add(value);
				map2.put(lkey, list);
			} else
			{
				List<String> list = map2.get(lkey);
				list.add(value);
			}
		}
	}

	/**
	 * 向保存配置文件的map映射图中添加一个section,
	 * 不支持单个section内容的重复
	 * 
	 * @param map
	 *            保存配置文件内容的地方
	 * @param section
	 *            待解析的section
	 */
	private void addSection(Map<String, Map<String, List<String>>> map,
			String section)
	{
		section=section.toLowerCase();
		// A repeated section header keeps its section's keys and adds the new ones to them.
		currentSection = section;
		if (!map.containsKey(section))
		{
			Map<String, List<String>> map2 = new HashMap<String, List<String>>();
			map.put(section, map2);
		}
	}

	/**
	 * 解析传递过来的参数行
	 * 
	 * @param line
	 *            需要判断的行,这里只对三种信息做了解析,即注释,配置文件的section内容
	 *            ,键值对内容,其他无用信息将会被直接忽略
	 */
	private void parseLine(String line)
	{
		line = line.trim();
		// 忽略注释
		if (line.matches("^\\#.*$"))
		{

		} else if (line.matches("^\\[\\S+\\]$"))
		{ // 解析配置文件的小节名称,如[section1]
			// \S+ forbids whitespace, so a header like "[a b]" matches no branch and is dropped.
			String section = line.replaceFirst("^\\[(\\S+)\\]$", "$1");
			addSection(map, section);
		} else if (line.indexOf("=") >= 0)
		{ // 解析键值对内容
			// The split is at the first '=' only, so "a=b=c" gives key "a" and value "b=c".
			int index = line.indexOf("=");
			String key = line.substring(0, index).trim();
			String value = line.substring(index + 1).trim();
			addKeyValue(map, currentSection, key, value);
		}
	}

	/**
	 * 按行读取配置文件,开始解析配置文件内容
	 * 
	 * @param buf
	 *            解析的输入数据流通道
	 * @throws IOException
	 *             文件输入数据流异常
	 */
	private void read(BufferedReader buf) throws IOException
	{
		while (true)
		{
			String line = buf.readLine();
			if (line == null)
				break;
			if (line.length() > 0)
			{
				parseLine(line);
			}
		}
	}

	/**
	 * 根据指定的section的名字和想要获得信息的key名字,获取其相应的value
	 * 
	 * @param section
	 *            待查找的section名字
	 * @param key
	 *            想要获得信息的key名字
	 * @return 该方法将会返回查找到的信息
	 */
	public List<String> get(String section, String key)
	{
		section=section.toLowerCase();
		key=key.toLowerCase();
		List<String> value = null;
		HashMap<String, List<String>> map;
		if (this.map.containsKey(section))
		{
			// This cast holds because addSection always stores a HashMap.
			map = (HashMap<String, List<String>>) (this.get(section));
			if (map.containsKey(key))
			{
				value = map.get(key);
			}
		}
		// This is null when either the section or the key is absent.
		return value;
	}

	/**
	 * 获得整个解析文件的内容映射图
	 * 
	 * @return 将会返回文件解析内容值的映射图
	 */
	public Map<String, Map<String, List<String>>> get()
	{
		// This returns the internal map itself, so changes by the caller affect later lookups.
		return map;
	}

	/**
	 * 根据指定的section名字获取其section内的全部配置内容,并保存到一个map映射图当中
	 * 
	 * @param section
	 *            待获取指定的section
	 * @return 将会返回该section下的全部配置内容
	 */
	public Map<String, List<String>> get(String section)
	{
		section=section.toLowerCase();
		if (this.map.containsKey(section))
		{
			return map.get(section);
		}
		return null;
	}
}
