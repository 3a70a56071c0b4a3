/*
 * Holds a nested report description in plain mutable objects: a widget type, a list of protocols
 * describing columns, their details and heads, an array of data blocks, and a list of report
 * definitions with rows, measure groups and formats. Every nested type is a non-static inner
 * class, so each instance is bound to the object that created it and can reach its enclosing
 * objects. The only logic beyond getters and setters is in datadetail, which reads the bean's
 * first protocol when it is constructed to size and fill its row names. protocolsList must
 * therefore be populated before any datadetail is created.
 */
package com.ixrenix.quarora.form.model.entity;

import java.util.List;

/**
 * Root of the object tree. Because every nested class is an inner class, a nested object is made
 * through an instance, for example bean.new protocols(), and stays tied to that bean for its whole
 * life.
 */
public class ReportProcolBean {
    /**
     * Widget type at bean level. It is kept apart from the widgettype field in reportdefine, and
     * nothing here copies one into the other.
     */
    private String widgettype;
    /**
     * datadetail reads only element 0 of this list, and only at the moment each datadetail is
     * constructed.
     */
    private List<protocols> protocolsList;
    /**
     * Array of data blocks. It is null until setDatas is called, and nothing here fills it
     * automatically.
     */
    private datas[] datas;
    /**
     * Report definitions. Nothing in this class links them to protocolsList or to the datas array.
     */
    private List<reportdefine> reportdefineList;

    public String getWidgettype() {
        return widgettype;
    }

    public void setWidgettype(String widgettype) {
        this.widgettype = widgettype;
    }

    /**
     * Returns the stored list itself, not a copy. datadetail calls this through
     * ReportProcolBean.this while it is being built.
     */
    public List<ReportProcolBean.protocols> getProtocolsList() {
        return protocolsList;
    }

    /**
     * Replacing the list does not change datadetail objects already built, because they copied
     * their row names and count at construction.
     */
    public void setProtocolsList(List<protocols> protocolsList) {
        this.protocolsList = protocolsList;
    }

    /**
     * The returned array is the field itself, so writing into its slots changes the bean.
     */
    public ReportProcolBean.datas[] getDatas() {
        return datas;
    }

    public void setDatas(ReportProcolBean.datas[] datas) {
        this.datas = datas;
    }

    /**
     * A data block holding row details. As an inner class of the bean, each datas object keeps a
     * hidden reference to the bean that created it, and its datadetail objects reach the protocols
     * through that reference.
     */
    public class datas {
        /**
         * Null until set. Nothing here creates datadetail objects; callers build them and store
         * them with setDatadetail.
         */
        private datadetail[] datadetail;

        public datadetail[] getDatadetail() {
            return datadetail;
        }

        public void setDatadetail(datadetail[] datadetail) {
            this.datadetail = datadetail;
        }

        /**
         * Row header derived from the bean's first protocol. It must be created through a datas
         * instance, for example datasObj.new datadetail(), whose bean already has protocolsList
         * set.
         */
        public class datadetail {
            /**
             * Field initializers run before the constructor body, so rownum is the column count of
             * the first protocol at creation time. It throws NullPointerException if protocolsList
             * or that protocol's columnslist is null, and IndexOutOfBoundsException if
             * protocolsList is empty.
             */
            private int rownum = ReportProcolBean.this.getProtocolsList().get(0).getColumnslist().length;
            /**
             * Holds one entry per column of the first protocol, in the same order as columnslist.
             */
            private String rowname[];

            // Fills the row names from the first column detail of each column of the first protocol
            public datadetail() {
                // Fetches the same array that sized rownum, so indexes 0 through rownum-1 are
                // always in range in the loop below.
                ReportProcolBean.protocols.columns[] columnslist = ReportProcolBean.this.getProtocolsList().get(0).getColumnslist();
                // With zero columns this is an empty array, the loop below does not run, and
                // rowname stays empty rather than null.
                rowname = new String[rownum];
                int index = 0;

                // Example: three columns whose first details carry datapatchs "a", "b" and "c"
                // give rowname ["a", "b", "c"] and rownum 3.
                while (index < rownum) {
                    // Each column must have a non-null, non-empty detail list, or this step
                    // throws. Only element 0 is read; later details do not affect the row name.
                    List<protocols.columns.columnsdetail> columnsdetailList = columnslist[index].getColumnsdetailList();
                    // A null datapatchs is stored as null in rowname, not skipped, so the array
                    // length always equals rownum after construction.
                    rowname[index] = columnsdetailList.get(0).getDatapatchs();
                    index++;
                }
            }

            public int getRownum() {
                return rownum;
            }

            /**
             * Changes only the count. rowname keeps the length and contents it got in the
             * constructor.
             */
            public void setRownum(int rownum) {
                this.rownum = rownum;
            }


            public String[] getRowname() {
                return rowname;
            }

            /**
             * Stores the given array as is. rownum is not updated to match its length, so the two
             * can differ after this call.
             */
            public void setRowname(String[] rowname) {
                this.rowname = rowname;
            }
        }
    }

    public List<reportdefine> getReportdefineList() {
        return reportdefineList;
    }

    public void setReportdefineList(List<reportdefine> reportdefineList) {
        this.reportdefineList = reportdefineList;
    }

    /**
     * One protocol: an array of columns plus header and footer text. Header and footer are never
     * read inside this class.
     */
    public class protocols {
        /**
         * When this protocol is first in the bean's list, the length of this array fixes
         * datadetail.rownum.
         */
        private columns[] columnslist;
        private String header;
        private String footer;

        public columns[] getColumnslist() {
            return columnslist;
        }

        public void setColumnslist(columns[] columnslist) {
            this.columnslist = columnslist;
        }


        public String getHeader() {
            return header;
        }

        public void setHeader(String header) {
            this.header = header;
        }

        public String getFooter() {
            return footer;
        }

        public void setFooter(String footer) {
            this.footer = footer;
        }

        /**
         * A column owning a list of details. datadetail takes the row name from the first detail
         * in this list.
         */
        public class columns {
            public List<ReportProcolBean.protocols.columns.columnsdetail> getColumnsdetailList() {
                return columnsdetailList;
            }

            public void setColumnsdetailList(List<columns.columnsdetail> columnsdetailList) {
                this.columnsdetailList = columnsdetailList;
            }

            /**
             * Public, and also reachable through the getter and setter above. All three paths
             * touch the same list reference.
             */
            public List<columnsdetail> columnsdetailList;

            /**
             * One detail of a column. total and statistics default to false until they are set.
             */
            public class columnsdetail {
                private String columns;
                private String datapatchs;
                private boolean total;
                private boolean statistics;
                private String groupfield;
                /**
                 * Head entries for this detail. The list is null until setHeadList is called.
                 */
                private List<head> headList;

                public List<head> getHeadList() {
                    return headList;
                }

                public void setHeadList(List<head> headList) {
                    this.headList = headList;
                }

                public String getGroupfield() {
                    return groupfield;
                }

                public void setGroupfield(String groupfield) {
                    this.groupfield = groupfield;
                }

                public boolean isStatistics() {
                    return statistics;
                }

                public void setStatistics(boolean statistics) {
                    this.statistics = statistics;
                }


                public String getColumns() {
                    return columns;
                }

                public void setColumns(String columns) {
                    this.columns = columns;
                }

                /**
                 * Value that datadetail copies into rowname when this is the first detail of a
                 * column in the first protocol.
                 */
                public String getDatapatchs() {
                    return datapatchs;
                }

                public void setDatapatchs(String datapatchs) {
                    this.datapatchs = datapatchs;
                }

                public boolean isTotal() {
                    return total;
                }

                public void setTotal(boolean total) {
                    this.total = total;
                }

                /**
                 * A head entry of a column detail. As an inner class it keeps a reference to the
                 * columnsdetail that created it.
                 */
                public class head {
                    private String field;
                    private String title;
                    private String dimobjectcode;
                    private String propertycode;
                    private String type;

                    public String getField() {
                        return field;
                    }

                    public void setField(String field) {
                        this.field = field;
                    }

                    public String getTitle() {
                        return title;
                    }

                    public void setTitle(String title) {
                        this.title = title;
                    }

                    public String getDimobjectcode() {
                        return dimobjectcode;
                    }

                    public void setDimobjectcode(String dimobjectcode) {
                        this.dimobjectcode = dimobjectcode;
                    }

                    public String getPropertycode() {
                        return propertycode;
                    }

                    public void setPropertycode(String propertycode) {
                        this.propertycode = propertycode;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }
                }
            }
        }
    }

    /**
     * One report definition. Its int fields default to 0 and its boolean fields to false until
     * they are set; its object fields start as null.
     */
    public class reportdefine {
        private String metamodelcode;
        private String reportcode;
        private String reportname;
        private int subtotallocation;
        /**
         * Kept as a String here, while rowsdetail has a boolean field with the same name. The two
         * are separate values and nothing converts between them.
         */
        private String needsubtotal;
        private int drillstype;
        /**
         * Separate from the bean-level widgettype; setting one does not change the other.
         */
        private String widgettype;
        private String address;
        /**
         * The getter name follows this field name, which gives isIsshowblankvalue.
         */
        private boolean isshowblankvalue;
        private boolean permissionctl;
        private int rowexpandlevel;
        /**
         * The array fields from here down are null until set, and their getters return them as
         * stored, not copied.
         */
        private String themeids[];
        /**
         * Array of row groups, each holding a list of row details.
         */
        private rows[] rowsList;
        /**
         * A plain int array. It has no link to the columns inner class under protocols.
         */
        private int[] columns;
        /**
         * Measure groups, each holding measures, and each measure holding its details and formats.
         */
        private List<measuregroup> measuregroupList;
        private String[] drilldimvalues;
        private String[] slices;

        public String getMetamodelcode() {
            return metamodelcode;
        }

        public void setMetamodelcode(String metamodelcode) {
            this.metamodelcode = metamodelcode;
        }

        public String getReportcode() {
            return reportcode;
        }

        public void setReportcode(String reportcode) {
            this.reportcode = reportcode;
        }

        public String getReportname() {
            return reportname;
        }

        public void setReportname(String reportname) {
            this.reportname = reportname;
        }

        public int getSubtotallocation() {
            return subtotallocation;
        }

        public void setSubtotallocation(int subtotallocation) {
            this.subtotallocation = subtotallocation;
        }

        public String getNeedsubtotal() {
            return needsubtotal;
        }

        public void setNeedsubtotal(String needsubtotal) {
            this.needsubtotal = needsubtotal;
        }

        public int getDrillstype() {
            return drillstype;
        }

        public void setDrillstype(int drillstype) {
            this.drillstype = drillstype;
        }

        public String getWidgettype() {
            return widgettype;
        }

        public void setWidgettype(String widgettype) {
            this.widgettype = widgettype;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public boolean isIsshowblankvalue() {
            return isshowblankvalue;
        }

        public void setIsshowblankvalue(boolean isshowblankvalue) {
            this.isshowblankvalue = isshowblankvalue;
        }

        public boolean isPermissionctl() {
            return permissionctl;
        }

        public void setPermissionctl(boolean permissionctl) {
            this.permissionctl = permissionctl;
        }

        public int getRowexpandlevel() {
            return rowexpandlevel;
        }

        public void setRowexpandlevel(int rowexpandlevel) {
            this.rowexpandlevel = rowexpandlevel;
        }

        public String[] getThemeids() {
            return themeids;
        }

        public void setThemeids(String[] themeids) {
            this.themeids = themeids;
        }

        public rows[] getRowsList() {
            return rowsList;
        }

        public void setRowsList(rows[] rowsList) {
            this.rowsList = rowsList;
        }

        public int[] getColumns() {
            return columns;
        }

        public void setColumns(int[] columns) {
            this.columns = columns;
        }

        public List<measuregroup> getMeasuregroupList() {
            return measuregroupList;
        }

        public void setMeasuregroupList(List<measuregroup> measuregroupList) {
            this.measuregroupList = measuregroupList;
        }

        public String[] getDrilldimvalues() {
            return drilldimvalues;
        }

        public void setDrilldimvalues(String[] drilldimvalues) {
            this.drilldimvalues = drilldimvalues;
        }

        public String[] getSlices() {
            return slices;
        }

        public void setSlices(String[] slices) {
            this.slices = slices;
        }


        /**
         * A group of measures. Its axialdirection and seq are separate from the fields of the same
         * names in measuresdetail.
         */
        public class measuregroup {
            private int axialdirection;
            private int seq;
            private String name;
            private String format;
            private List<measures> measuresList;

            public int getAxialdirection() {
                return axialdirection;
            }

            public void setAxialdirection(int axialdirection) {
                this.axialdirection = axialdirection;
            }

            public int getSeq() {
                return seq;
            }

            public void setSeq(int seq) {
                this.seq = seq;
            }

            public String getName() {
                return name;
            }

            public void setName(String name) {
                this.name = name;
            }

            public String getFormat() {
                return format;
            }

            public void setFormat(String format) {
                this.format = format;
            }

            public List<measures> getMeasuresList() {
                return measuresList;
            }

            public void setMeasuresList(List<measures> measuresList) {
                this.measuresList = measuresList;
            }

            /**
             * Wrapper that holds a list of measure details and nothing else.
             */
            public class measures {
                private List<measuresdetail> measuresdetailList;

                public List<measuresdetail> getMeasuresdetailList() {
                    return measuresdetailList;
                }

                public void setMeasuresdetailList(List<measuresdetail> measuresdetailList) {
                    this.measuresdetailList = measuresdetailList;
                }

                /**
                 * One measure. Because it is an inner class of measures, creating it needs a
                 * measures instance, for example m.new measuresdetail().
                 */
                public class measuresdetail {
                    private String code;
                    private String themeobjectcode;
                    private String elementname;
                    private String type;
                    private int aggregator;
                    private String alias;
                    private boolean selection;
                    private int seq;
                    private int axialdirection;
                    private String markerdef;
                    private String chartstype;
                    /**
                     * Format entries for this measure. The list is null until setFormatList is
                     * called.
                     */
                    private List<format> formatList;

                    public String getCode() {
                        return code;
                    }

                    public void setCode(String code) {
                        this.code = code;
                    }

                    public String getThemeobjectcode() {
                        return themeobjectcode;
                    }

                    public void setThemeobjectcode(String themeobjectcode) {
                        this.themeobjectcode = themeobjectcode;
                    }

                    public String getElementname() {
                        return elementname;
                    }

                    public void setElementname(String elementname) {
                        this.elementname = elementname;
                    }

                    public String getType() {
                        return type;
                    }

                    public void setType(String type) {
                        this.type = type;
                    }

                    public int getAggregator() {
                        return aggregator;
                    }

                    public void setAggregator(int aggregator) {
                        this.aggregator = aggregator;
                    }

                    public String getAlias() {
                        return alias;
                    }

                    public void setAlias(String alias) {
                        this.alias = alias;
                    }

                    public boolean isSelection() {
                        return selection;
                    }

                    public void setSelection(boolean selection) {
                        this.selection = selection;
                    }

                    public int getSeq() {
                        return seq;
                    }

                    public void setSeq(int seq) {
                        this.seq = seq;
                    }

                    public int getAxialdirection() {
                        return axialdirection;
                    }

                    public void setAxialdirection(int axialdirection) {
                        this.axialdirection = axialdirection;
                    }

                    public String getMarkerdef() {
                        return markerdef;
                    }

                    public void setMarkerdef(String markerdef) {
                        this.markerdef = markerdef;
                    }

                    public String getChartstype() {
                        return chartstype;
                    }

                    public void setChartstype(String chartstype) {
                        this.chartstype = chartstype;
                    }

                    public List<format> getFormatList() {
                        return formatList;
                    }

                    public void setFormatList(List<format> formatList) {
                        this.formatList = formatList;
                    }

                    /**
                     * Format settings with prefix and suffix text. Its format field shares a name
                     * with measuregroup's format string, but they are unrelated fields.
                     */
                    public class format {
                        private String format;
                        private String prefix;
                        private String suffix;
                        private String type;

                        public String getType() {
                            return type;
                        }

                        public void setType(String type) {
                            this.type = type;
                        }

                        public String getFormat() {
                            return format;
                        }

                        public void setFormat(String format) {
                            this.format = format;
                        }

                        public String getPrefix() {
                            return prefix;
                        }

                        public void setPrefix(String prefix) {
                            this.prefix = prefix;
                        }

                        public String getSuffix() {
                            return suffix;
                        }

                        public void setSuffix(String suffix) {
                            this.suffix = suffix;
                        }
                    }

                }
            }
        }

        /**
         * A row group holding a list of row details.
         */
        public class rows {
            private List<rowsdetail> rowsdetailList;

            public List<rowsdetail> getRowsdetailList() {
                return rowsdetailList;
            }

            public void setRowsdetailList(List<rowsdetail> rowsdetailList) {
                this.rowsdetailList = rowsdetailList;
            }

            /**
             * One row detail. needsubtotal here is a boolean, unlike the String field of the same
             * name in reportdefine.
             */
            public class rowsdetail {
                private String code;
                private String elementname;
                private int seq;
                private String dimobjectcode;
                private String attributealias;
                private boolean selection;
                private boolean needsubtotal;
                private boolean needdrill;
                private String subtotalalias;
                /**
                 * Defaults to 0 until set; seq below it behaves the same way.
                 */
                private int defaultlevel;
                private boolean accesscontrol;
                private String link;

                public String getCode() {
                    return code;
                }

                public void setCode(String code) {
                    this.code = code;
                }

                public String getElementname() {
                    return elementname;
                }

                public void setElementname(String elementname) {
                    this.elementname = elementname;
                }

                public int getSeq() {
                    return seq;
                }

                public void setSeq(int seq) {
                    this.seq = seq;
                }

                public String getDimobjectcode() {
                    return dimobjectcode;
                }

                public void setDimobjectcode(String dimobjectcode) {
                    this.dimobjectcode = dimobjectcode;
                }

                public String getAttributealias() {
                    return attributealias;
                }

                public void setAttributealias(String attributealias) {
                    this.attributealias = attributealias;
                }

                public boolean isSelection() {
                    return selection;
                }

                public void setSelection(boolean selection) {
                    this.selection = selection;
                }

                public boolean isNeedsubtotal() {
                    return needsubtotal;
                }

                public void setNeedsubtotal(boolean needsubtotal) {
                    this.needsubtotal = needsubtotal;
                }

                public boolean isNeeddrill() {
                    return needdrill;
                }

                public void setNeeddrill(boolean needdrill) {
                    this.needdrill = needdrill;
                }

                public String getSubtotalalias() {
                    return subtotalalias;
                }

                public void setSubtotalalias(String subtotalalias) {
                    this.subtotalalias = subtotalalias;
                }

                public int getDefaultlevel() {
                    return defaultlevel;
                }

                public void setDefaultlevel(int defaultlevel) {
                    this.defaultlevel = defaultlevel;
                }

                public boolean isAccesscontrol() {
                    return accesscontrol;
                }

                public void setAccesscontrol(boolean accesscontrol) {
                    this.accesscontrol = accesscontrol;
                }

                public String getLink() {
                    return link;
                }

                public void setLink(String link) {
                    this.link = link;
                }
            }
        }
    }
}
