package com.galriria.common.utils;

import java.util.List;

import org.jivesoftware.smackx.pubsub.NodeExtension;
import org.jivesoftware.smackx.pubsub.PubSubElementType;

/**
 * Affiliations extension for XEP-60: Pubsub
 */
class MyAffiliationsExtension extends NodeExtension
{   
    /** The affiliation elements */
    protected List<MyAffiliation> affiliations = null;
    
    /**
     * Written into the node attribute by toXML.
     */
    protected String node;

    /** Default constructor */
    public MyAffiliationsExtension()
    {
        super(PubSubElementType.AFFILIATIONS);
    }

    /** Constructor containing an affiliation list */
    public MyAffiliationsExtension(List<MyAffiliation> aAffiliations, String node)
    {
        super(PubSubElementType.AFFILIATIONS);
        this.affiliations = aAffiliations;
        this.node=node;
    }

    /**
     * Returns the XML representation according the specification.
     * 
     * @return the XML representation according the specification.
     */
    @Override
    public String toXML()
    {
        // With no affiliations the base class output is used, and it has no node attribute.
        if( affiliations == null || affiliations.size()==0 )
        {
            return super.toXML();
        }
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName());
        buf.append(" ");
        // node is written as it is; a null node gives node='null'.
        buf.append("node").append("='").append(this.node).append("'");
        buf.append(">");
        for(MyAffiliation item : affiliations)
        {
            buf.append(item.toXML());
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }
}
