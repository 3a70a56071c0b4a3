package com.ixrenix.quarora.tagselect.generator;

import com.ixrenix.apaas.engine.bizuiengine.getsetmixture.SetterPropertyMixture;
import com.ixrenix.quarora.tagselect.bean.TagSelectNode;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 按赋值映射（component → 数据列）把数据行转成标签节点
 */
public class TagDataGenerator {
    public static List<TagSelectNode> createAreaData(List<SetterPropertyMixture> properties, List<Map<String, Object>> data) {
        List<TagSelectNode> nodes = new ArrayList<>();
        if (data == null || properties == null) return nodes;
        for (Map<String, Object> row : data) {
            TagSelectNode node = new TagSelectNode();
            for (SetterPropertyMixture p : properties) {
                Object value = row.get(p.getKeyName());
                if (value == null) continue;
                for (Field f : TagSelectNode.class.getFields()) {
                    if (f.getType() == String.class && f.getName().equalsIgnoreCase(p.getComponent())) {
                        try {
                            f.set(node, String.valueOf(value));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            if (node.name == null) node.name = node.text;
            nodes.add(node);
        }
        return nodes;
    }
}
