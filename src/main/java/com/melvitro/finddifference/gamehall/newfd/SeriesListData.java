/*
 * Parses an XML stream into a list of rows, one per element child of the root, mapping each field
 * element's name to its text. Each row is then checked by title against the adapter list of the
 * passed FindDifference, and rows whose title is already there are dropped. Rows keep document
 * order. Any exception during parsing or comparison makes the whole call return null instead of a
 * partial list.
 */
package com.melvitro.finddifference.gamehall.newfd;

import android.util.Log;

import java.io.InputStream;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/*
 * 继承 ArrayList<SeriesListDataRow>
 * 
 */
public class SeriesListData extends ArrayList<SeriesListDataRow> {

	private static final long serialVersionUID = 1L;

	// 解析xml文件，放入本类
	public static SeriesListData getDataFromXml(InputStream is, FindDifference rFD) {
		SeriesListData data = new SeriesListData();

		try {

			// 实例化DocumentBuilder
			DocumentBuilder db = DocumentBuilderFactory.newInstance()
					.newDocumentBuilder();
			// 解析xml文件
			Document d = db.parse(is);
			Element e = d.getDocumentElement();
			NodeList games = e.getChildNodes();

			// 处理序列游戏列表
			for (int i = 0; i < games.getLength(); i++) {
				Node game = games.item(i);
				if (game.getNodeType() == Node.ELEMENT_NODE) {

					NodeList gameNodes = game.getChildNodes();

					SeriesListDataRow dataRow = new SeriesListDataRow();

					for (int k = 0; k < gameNodes.getLength(); k++) {

						Node gameDetail = gameNodes.item(k);
						if (gameDetail.getNodeType() == Node.ELEMENT_NODE) {

							// 读取子节点
							dataRow.put(gameDetail.getNodeName(), gameDetail
									.getTextContent());
						}
					}
					boolean bAlreadyInstalled = false;
					// 已安装的不能再显示
					for (int i2 = 1; i2 < rFD.getNowAvaliableNum(); i2 ++) {
						Log.i("xxxxxxxxxxxxxx", "name1=" + rFD.getAdapterList().get(i2).name);
						Log.i("xxxxxxxxxxxxxx", "name2=" + dataRow.get(SeriesListDataRow.TITLE));
						
						// 用名称识别是否相同
						if (rFD.getAdapterList().get(i2).name.equals(dataRow.get(SeriesListDataRow.TITLE))){
							bAlreadyInstalled = true;
							break;
						}
					}
					if (!bAlreadyInstalled){
						data.add(dataRow);
					}
				}

			}
		} catch (Exception e) {
			// Callers must handle null: no list is returned once anything fails.
			e.printStackTrace();
			return null;
		}

		return data;
	}



}
