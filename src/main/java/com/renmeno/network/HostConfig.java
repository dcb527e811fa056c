/*
 * Reads connection settings from a parsed XML document: the host, a default APN, two flags and a
 * list of operators with their own APN. getApnForOperator then picks an operator's APN by name and
 * falls back to the default.
 */
package com.renmeno.network;

import com.renmeno.clientAPI.XmlParser;
import com.renmeno.data.AppLogger;
import com.renmeno.error.ClientException;

import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public final class HostConfig
{
    public String host;
    private String apn;
    public boolean pinCodeRequired;
    public boolean openingMessageDisabled;
    private Vector operators;
    
    public HostConfig(final Document document, final XmlParser xmlParser) throws ClientException {
        this.host = null;
        this.apn = null;
        this.pinCodeRequired = false;
        this.openingMessageDisabled = false;
        this.operators = new Vector();
        // Elements are searched anywhere in the document and only the first host counts. Without
        // one, construction fails.
        final NodeList hostNodes = document.getElementsByTagName("host");
        if (hostNodes.getLength() > 0) {
            this.host = xmlParser.getNodeText(hostNodes.item(0));
        }
        else {
            AppLogger.fatal("No host configuration");
            throw new ClientException("No host configuration");
        }
        final NodeList apnNodes = document.getElementsByTagName("apn");
        if (apnNodes.getLength() > 0) {
            // Takes the trimmed text of the first apn element. With no apn element, or an empty
            // one, the default is the empty string rather than null.
            this.apn = apnNodes.item(0).getTextContent().trim();
        }
        else {
            this.apn = "";
        }
        // Each flag depends only on whether the element exists, not on its text.
        if (document.getElementsByTagName("getPinCode").getLength() > 0) {
            this.pinCodeRequired = true;
        }
        if (document.getElementsByTagName("disableOpeningMsg").getLength() > 0) {
            this.openingMessageDisabled = true;
        }
        final NodeList operatorNodes = document.getElementsByTagName("operator");
        for (int i = 0; i < operatorNodes.getLength(); ++i) {
            final NodeList childNodes = operatorNodes.item(i).getChildNodes();
            final OperatorEntry operatorEntry = new OperatorEntry();
            for (int j = 0; j < childNodes.getLength(); ++j) {
                // getLocalName is null for nodes created without namespace support, so the node
                // name is used instead. Text nodes have names that match no tag and are ignored.
                String localName = childNodes.item(j).getLocalName();
                if (localName == null) {
                    localName = childNodes.item(j).getNodeName();
                }
                final String tagName = localName.trim();
                final String value = xmlParser.getNodeText(childNodes.item(j));
                // A repeated child tag overwrites the earlier value, and missing ones leave the
                // field null.
                if (tagName.compareTo("OperatorName") == 0) {
                    operatorEntry.name = value;
                }
                if (tagName.compareTo("OperatorAPN") == 0) {
                    operatorEntry.apn = value;
                }
                if (tagName.compareTo("OperatorAddress") == 0) {
                    operatorEntry.address = value;
                }
            }
            this.operators.addElement(operatorEntry);
        }
    }
    
    public final String getApnForOperator(final String operatorName) {
        if (operatorName != null) {
            try {
                for (int i = 0; i < this.operators.size(); ++i) {
                    final OperatorEntry operatorEntry = (OperatorEntry) this.operators.elementAt(i);
                    // Names match ignoring case and the first match wins, so OpA and opa are the
                    // same operator. Its APN is returned even when it is null.
                    if (operatorEntry.name.toLowerCase().compareTo(operatorName.toLowerCase()) == 0) {
                        return operatorEntry.apn;
                    }
                }
            }
            catch (Exception ex) {
                // An exception while scanning, such as an operator without a name, is printed and
                // the default APN is returned.
                System.out.println(ex.toString());
            }
        }
        // Used for a null name, no matching operator or a failed scan.
        return this.apn;
    }
}
