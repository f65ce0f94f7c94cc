/*
 * Request body for POST /settings/order: result type names in order, which the endpoint joins with
 * commas before storing.
 */
package net.zennedex.confluence.searchHighlighter.restpoint;

import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlAccessorType(XmlAccessType.FIELD)
@XmlRootElement
public class UpdateSearchOrderRequestDataModel {

    @XmlElement
    public List<String> order;
}
