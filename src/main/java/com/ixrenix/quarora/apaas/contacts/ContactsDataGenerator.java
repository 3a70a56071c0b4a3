/*
 * Loads the offline contact directory as one flat list of ContactBean rows, from which an
 * organization tree is later built. It first reads the column names of the pl_contact table, so
 * the optional position, part-time position and part-time organization columns are selected only
 * when they exist. It then runs one UNION ALL query that returns people (type 1) and organization
 * units (type 2) together. Each result row becomes a bean; person fields and a first-letter index
 * are filled only for type 1 rows.
 */
package com.ixrenix.quarora.apaas.contacts;

import android.util.Log;

import com.ixrenix.apaas.engine.persistence.OfflineData;
import com.ixrenix.apaas.utils.StringUtil;
import com.ixrenix.apaas.utils.sqlite.TableColumn;
import com.ixrenix.quarora.apaas.contacts.model.ContactBean;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 通讯录之加载数据设置
 */
public class ContactsDataGenerator {

    /**
     * Returns an empty list, never null, when the query fails or has no rows; a failure is only
     * logged.
     */
    public static List<ContactBean> getContactData() {
        List<ContactBean> contactList=new ArrayList<>();
        List<String> columnNames = new ArrayList<>();
        List<TableColumn> columnsInfo = OfflineData.INSTANCE.getColumnsInfo("pl_contact");
        for(TableColumn tableColumn : columnsInfo){
            columnNames.add(tableColumn.getName());
        }

        // Each optional column needs three fragments: the bare name for the outer select, the
        // p.-prefixed column for the person branch, and a NULL placeholder for the unit branch, so
        // both UNION ALL branches keep the same column count and order.
        boolean isView = columnNames.contains("positionname");
        String positionnames = "";
        String positionnamex = "";
        String positionnamexs = "";
        if(isView) {
            positionnames = "positionname,";
            positionnamex = " p.positionname,";
            positionnamexs = " null as positionname,";
        }

        boolean isPartView = columnNames.contains("parttimename");
        String positions = "";
        String positionx = "";
        String positionxs = "";
        if (isPartView){
            positions = " parttimename,";
            positionx = " p.parttimename,";
            positionxs = "NULL AS parttimename, ";
        }

        boolean parttimeorgFullname = columnNames.contains("parttimeorgfullname");
        String fullnamePart = "";
        String fullnames = "";
        if (parttimeorgFullname){
            fullnamePart = " parttimeorgfullname,";
            fullnames = " p.parttimeorgfullname,";
            // This placeholder is appended to positionxs, so it follows the part-time name
            // placeholder, matching the order positionx then fullnames in the person branch; with
            // only this column present, positionxs holds just this placeholder.
            positionxs +="NULL AS parttimeorgfullname, ";
        }

        // Person rows use their own orgstructid as parentorgstructid, so each person hangs under
        // its unit, and their level and seq are NULL. Ordering by type desc puts every unit ('2')
        // before every person ('1'); units then sort by level and by seq cast to integer so seq 10
        // follows 9, and people sort by pinyin.
        String sql=
                "select userinfoid, userinfoname,orgname,fullname,phonenumber, jobnumber, email, pinyin, sex,photo, entrydate, " +
                        " shortnumber,idnumber,"+
                        positionnames+positions+fullnamePart+
                        " qqnumber,wechatnumber,telphone, address, birthdate,"+
                        "orgstructid,parentorgstructid,type "+
                        " from( "+
                        " select "+
                        "p.userinfoid,"+
                        "p.userinfoname,"+
                        "o.orgname,"+
                        "o.fullname,"+
                        "p.phonenumber, "+
                        "p.jobnumber,"+
                        "p.email,"+
                        "p.pinyin,"+
                        "p.sex,"+
                        "p.photo,"+
                        "p.entrydate,"+
                        "p.shortnumber,"+
                        "p.idnumber," +
                        positionnamex+ positionx+ fullnames+
                        " p.qqnumber,"+
                        "p.wechatnumber,"+
                        "p.telphone,"+
                        "p.address,"+
                        "p.birthdate,"+
                        "p.orgstructid,"+
                        "p.orgstructid as "+
                        "parentorgstructid, "+
                        "'1' as type,"+
                        "null as level,"+
                        "null as seq "+
                        " from pl_contact p "+
                        " left join pl_contactorg o on o.orgstructid=p.orgstructid "+
                        " union all "+
                        " select "+
                        "null as userinfoid,"+
                        "null as userinfoname,"+
                        "o.orgname,"+
                        "o.fullname,"+
                        "null as phonenumber, "+
                        "null as jobnumber,"+
                        "null as email,"+
                        "null as pinyin,"+
                        "null as sex,"+
                        "null as photo,"+
                        "null as  entrydate,"+
                        "null as  shortnumber,"+
                        "null as idnumber," +
                        positionnamexs+ positionxs+
                        " null as qqnumber,"+
                        "null as wechatnumber,"+
                        "null as telphone,"+
                        "null as address,"+
                        "null as birthdate,"+
                        "o.orgstructid,"+
                        "o.parentorgstructid, "+
                        "'2' as type,"+
                        "level,"+
                        "cast(seq as integer) as seq "+
                        "from pl_contactorg o "+
                        " ) temp "+
                        " order by type desc,"+
                        "level ASC, seq ASC,pinyin asc";
        List<Map<String,String>> execSelectSQL=null;
        try {
            execSelectSQL = OfflineData.INSTANCE.execSelectSQL(sql);
        } catch (Exception e) {
           // A missing column or other query error leaves execSelectSQL null, so the method falls
           // through to the empty list.
           Log.d("ContactData","maybe column position not found :"+e.getMessage());
        }
        if (execSelectSQL!=null) {
            for (Map<String,String> map : execSelectSQL) {
                ContactBean contactBean = new ContactBean();
                // type comes from a string literal in the query, so it is never null here.
                if (map.get("type").equals("1")) {
                    contactBean.setType(map.get("type"));
                    contactBean.setContactId(map.get("userinfoid"));
                    contactBean.setBeanName(map.get("userinfoname"));
                    contactBean.setOrgname(map.get("orgname"));
                    contactBean.setFullname(map.get("fullname"));
                    contactBean.setPhonenumber(map.get("phonenumber"));
                    contactBean.setEmail(map.get("email"));
                    contactBean.setPinyin(map.get("pinyin"));
                    // The first-alpha value is the whole upper-cased pinyin, not a single letter,
                    // whenever it starts with A to Z, otherwise '#'; for example 'zhang' gives
                    // 'ZHANG', while '3li' or a blank pinyin gives '#'.
                    if (StringUtil.isNotBlank(map.get("pinyin")) && map.get("pinyin").toUpperCase().charAt(0) >= 'A' && map.get("pinyin").toUpperCase().charAt(0) <= 'Z') {
                        contactBean.setFirstAlpha(map.get("pinyin").toUpperCase());
                    } else {
                        contactBean.setFirstAlpha("#");
                    }
                    contactBean.setPositionName(map.get("positionname"));
                    contactBean.setAvator(map.get("photo"));
                    contactBean.setShortnumber(map.get("shortnumber"));
                    contactBean.setQqnumber(map.get("qqnumber"));
                    contactBean.setWechatnum(map.get("wechatnumber"));
                    contactBean.setTelenumber(map.get("telphone"));
                    // Node id and parent id are both the person's unit id here, as the query sets
                    // them.
                    contactBean.setNodeID(map.get("orgstructid"));
                    contactBean.setParentNodeID(map.get("parentorgstructid"));
                    contactBean.setMultiplePositionName(map.get("parttimename"));
                    contactBean.setParttimeorgFullname(map.get("parttimeorgfullname"));
                }

                // Unit rows carry only names and tree ids; person-only fields keep the bean's
                // defaults.
                if (map.get("type").equals("2")) {
                    contactBean.setType(map.get("type"));
                    contactBean.setFullname(map.get("fullname"));
                    contactBean.setOrgname(map.get("orgname"));
                    contactBean.setNodeID(map.get("orgstructid"));
                    contactBean.setParentNodeID(map.get("parentorgstructid"));
                }
                // Every row is added, so the list keeps the query order: all units first, then all
                // people.
                contactList.add(contactBean);
            }
        }
        return contactList;
    }


}
