/*
 * Loads an XML or XHTML document into a DOM, rewrites CSS page-break properties as
 * -webkit-column-break ones, and writes the document back to a file. A constructor parses the file
 * or string into mDocument and records its doctype. parseXml walks the tree and edits style
 * attribute values and style element text in place, and saveDocument serializes the result with
 * that doctype. Parse errors are printed and leave mDocument null.
 */
package jp.selleza.AsagaoLib.util.xml;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.DocumentType;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

public class XmlDomUtil {

	/**
	 * Set by the constructors from read's result; parseXml and saveDocument act on it.
	 */
	public Document mDocument;
	/**
	 * Filled by each successful read, so that the DOCTYPE public and system identifiers can be
	 * written again on save.
	 */
	public DocumentType documentType;

	public XmlDomUtil(File file) {
		mDocument = read(file);
	}

	public XmlDomUtil(String html) {
		mDocument = read(html);
	}

	/**
	 * Returns the parsed document, or null after any parse or I/O error. It updates documentType
	 * but not mDocument, which only the constructors assign.
	 */
	public Document read(File aFile) {
		Document lDocument = null;

		try {
			DocumentBuilderFactory lFac = DocumentBuilderFactory.newInstance();
			try {
				// Turning these features off keeps external general and parameter entities from
				// being loaded. An unsupported feature is ignored.
				lFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				lFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 対応していないパーサではそのまま続行する
			}
			DocumentBuilder lDocuBuilder = lFac.newDocumentBuilder();

			lDocument = lDocuBuilder.parse(aFile);
			this.documentType = lDocument.getDoctype();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lDocument;
	}

	public Document read(String html) {
		Document lDocument = null;

		try {
			DocumentBuilderFactory lFac = DocumentBuilderFactory.newInstance();
			try {
				lFac.setFeature("http://xml.org/sax/features/external-general-entities", false);
				lFac.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (ParserConfigurationException e) {
				// 対応していないパーサではそのまま続行する
			}
			DocumentBuilder lDocuBuilder = lFac.newDocumentBuilder();
			InputStream is = new ByteArrayInputStream(html.getBytes("utf-8"));
			lDocument = lDocuBuilder.parse(is);
			this.documentType = lDocument.getDoctype();
		} catch (ParserConfigurationException e) {
			e.printStackTrace();
		} catch (SAXException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return lDocument;
	}

	public boolean saveDocument(File aFile) {
		Transformer lTransformer = null;

		try { // Transformerを用意
			TransformerFactory lFactory = TransformerFactory.newInstance();
			lTransformer = lFactory.newTransformer();
		} catch (TransformerConfigurationException e) {
			e.printStackTrace();
			return false;
		}

		// インデント部設定
		lTransformer.setOutputProperty(OutputKeys.INDENT, "yes");
		// エンコード設定
		lTransformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
		lTransformer.setOutputProperty(OutputKeys.METHOD, "xml");
		lTransformer.setOutputProperty(OutputKeys.MEDIA_TYPE, "text/html");

		// Without a doctype, or with either identifier missing, that part of the DOCTYPE is left
		// out of the output.
		if(this.documentType != null){
			if (this.documentType.getPublicId() != null) {
				lTransformer.setOutputProperty(OutputKeys.DOCTYPE_PUBLIC, this.documentType.getPublicId());
			}
			if (this.documentType.getSystemId() != null) {
				lTransformer.setOutputProperty(OutputKeys.DOCTYPE_SYSTEM, this.documentType.getSystemId());
			}
		}

		try { // ファイル保存
			// Returns false on any I/O or transform failure and true once the transform finishes.
			// An existing file is overwritten.
			if(!aFile.exists()){ aFile.createNewFile(); }
			Source lSource = new DOMSource(this.mDocument);
			Result lOutputTarget = new StreamResult(aFile);
			lTransformer.transform(lSource, lOutputTarget);
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (TransformerException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * Needs a document that parsed; with mDocument null the walk fails at getDocumentElement.
	 */
	public void parseXml() {
		walkThrough();
	}

	// call all child nodes recursively.
	private void walkThrough() {
		Node root = mDocument.getDocumentElement();
		recursiveWalk(root);
	}

	private void recursiveWalk(Node node) {
		// Whitespace-only text nodes are skipped. Every other node is analysed first and then its
		// children, depth first.
		if (!(node.getNodeType() == Node.TEXT_NODE && node.getNodeValue()
				.trim().length() == 0)) {
			analayzeElement(node);
			for (Node child = node.getFirstChild(); child != null; child = child
					.getNextSibling())
				recursiveWalk(child);
		}
	}

	/**
	 * An element's style attribute is analysed by a nested call. A text or CDATA node takes its
	 * parent's name, so text inside <style> is checked. Elements themselves have null node values
	 * and are never changed.
	 */
	private void analayzeElement(Node node) {
		String itemName = node.getNodeName();
		if (node.getNodeType() == Node.ELEMENT_NODE && node.getAttributes() != null) {
			Node styleAttr = node.getAttributes().getNamedItem("style");
			if (styleAttr != null) {
				analayzeElement(styleAttr);
			}
		}
		if ((node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE)
				&& node.getParentNode() != null) {
			itemName = node.getParentNode().getNodeName();
		}
		String itemValue = node.getNodeValue();
		if (itemName != null && itemValue != null) {
			// Only nodes named "style" with a non-null value are changed. The style attribute
			// and the text inside style elements are checked under that name.
			if (itemName.equals("style")) {
				Pattern pattern = Pattern.compile("page-break-");
				Matcher matcher = pattern.matcher(itemValue);
				boolean result = matcher.find();
				if (result) {
					// For example, "page-break-before: always" becomes
					// "-webkit-column-break-before: always", and every occurrence in the value is
					// replaced.
					String retVal = matcher.replaceAll("-webkit-column-break-");
					node.setNodeValue(retVal);
				}
			}
		}
	}
}
