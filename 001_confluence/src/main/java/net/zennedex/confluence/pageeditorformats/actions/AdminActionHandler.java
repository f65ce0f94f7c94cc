package net.zennedex.confluence.pageeditorformats.actions;

import com.atlassian.confluence.core.ConfluenceActionSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.zennedex.confluence.searchHighlighter.helpers.MyVelocityHelper;

/**
 * this class handles the admin configuration of the table and font colors.
 */
public class AdminActionHandler extends ConfluenceActionSupport {
    /**
     * Returned as action result names, so each must match a result mapped for its action.
     */
    public static final String TABLE = "SUCCESS TABLE";
    public static final String FONT = "SUCCESS FONT";
    public AdminActionHandler(MyVelocityHelper velocityHelper) {
        super();
        this.velocityHelper = velocityHelper;
    }
    /**
     * Exposed through getVelocityHelper so templates rendered by this action can reach it.
     */
    public final MyVelocityHelper velocityHelper;

    public MyVelocityHelper getVelocityHelper() {
        return velocityHelper;
    }

    /**
     * action for the table colors configuration.
     * @return the value TABLE.
     */
    public String tableConfigure(){
        return TABLE;
    }
    /**
     * action for the font colors configuration.
     * @return the value FONT.
     */
    public String fontConfigure(){
        return FONT;
    }


    public List<List<String>> array = new ArrayList<List<String>>(){{
        add(Arrays.asList("abc","dfg"));
        add(Arrays.asList("abc","dfg"));
    }
    };
}
