/*
 * Builds a pinyin-ordered index for a contact list and reorders the contacts to follow it.
 * sortPinYinIndex merges each contact's pinyin initial with each full pinyin spelling, sorts them
 * ignoring case and drops duplicates. sortList walks that index, copying the contacts whose
 * spelling matches each entry.
 */
package cn.com.selsabex.contact.familycontact.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

public class AddFamilyUtils {
	
	/** 把所有联系人的名字转换成拼音，连同首字母索引一起排序去重后返回 */
	public static String [] sortPinYinIndex(List<FamilyContact> persons) {
		
		TreeSet<String> treeSet = new TreeSet<String>();
		for (FamilyContact person : persons) {
			String name = person.getShowName();
			// An empty initials string makes substring(0, 1) throw
			// StringIndexOutOfBoundsException.
			treeSet.add(SpellHelper.getChineseInitials(name).substring(0, 1));
		}
		// Sized for every distinct initial plus one spelling per contact; initials fill the front.
		String allNameString[] = new String[persons.size() + treeSet.size()];
		int index = 0;
		for (String string : treeSet) {
			allNameString[index] = string;
			index++;
		}
		
		String pinYinNames[] = new String[persons.size()];
		for (int j = 0; j < persons.size(); j++) {
			String name = String.valueOf(persons.get(j).getShowName());
			String pinYinName = SpellHelper.getSpell(name);
			pinYinNames[j] = pinYinName;
		}
		System.arraycopy(pinYinNames, 0, allNameString, treeSet.size(), pinYinNames.length);
		
		// A prefix sorts first, so initial "Z" lands just before "zhangsan".
		Arrays.sort(allNameString, String.CASE_INSENSITIVE_ORDER);
		
		List<String> allNameList = new ArrayList<String>();
		for (int i = 0; i < allNameString.length; i++) {
			// Equality is case-sensitive, keeping the first occurrence in sorted order.
			if(!allNameList.contains(allNameString[i])) {
				allNameList.add(allNameString[i]);
			}
		}
		String allNames[] = allNameList.toArray(new String[allNameList.size()]);
		return allNames;
	}
	
	/** 
	 * 把传进来的联系人列表按照allNames中拼音的顺序重新排列，
	 * allNames中的空字符串会生成一个只带名字的联系人项
	 */
	public static List<FamilyContact> sortList(String [] allNames, List<FamilyContact> persons) {
		
		List<FamilyContact> newPersons = new ArrayList<>();
		for (int i = 0; i < allNames.length; i++) {
			if(allNames[i].length() > 0) {
				for (int j = 0; j < persons.size(); j++) {
					String name = SpellHelper.getSpell(persons.get(j).getShowName());
					// Every contact with this spelling is copied, and the deduplicated index
					// copies each once.
					if(allNames[i].equals(name)) {
						FamilyContact p = new FamilyContact();
						p.setShowName(persons.get(j).getShowName());
						p.setImage(persons.get(j).getImage());
						p.setUid(persons.get(j).getUid());
						p.setSortLetters(persons.get(j).getSortLetters());
						p.setIsSelected(persons.get(j).getIsSelected());
						newPersons.add(p);
					}
				}
			} else {
				FamilyContact p = new FamilyContact();
				p.setShowName(allNames[i]);
				newPersons.add(p);
			}
		}
		return newPersons;
	}
}
