/*
 * Converts Configuration and ApplicationProperties objects to and from XML strings through one
 * shared JAXB context. marshal writes formatted UTF-8 text under a root named after the object's
 * runtime class, and unMarshal reads it back through a StAX reader with DTDs and external entities
 * turned off.
 */
package org.melmevik.configclient;

import java.io.StringReader;
import java.io.StringWriter;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBElement;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.Unmarshaller;
import javax.xml.namespace.QName;
import javax.xml.stream.XMLInputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamReader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ConfigurationJaxbUtil {
	
	
	private static final Logger log = LoggerFactory.getLogger(ConfigurationJaxbUtil.class);

	private static final JAXBContext jaxbContext;
	static {
		// The context is built once when the class loads; a failure here fails class
		// initialization, so no method of this class can then run.
		try{
		jaxbContext = JAXBContext
				.newInstance(Configuration.class,ApplicationProperties.class);
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	public static <T> String marshal(final T object,final Class<T> jaxbClass) throws JAXBException {
		StringWriter sw = new StringWriter();
		// A new marshaller is made for each call, because JAXB marshallers are not meant to be
		// shared between threads, while the context is.
		Marshaller marshaller = jaxbContext.createMarshaller();
		marshaller.setProperty(Marshaller.JAXB_ENCODING, "UTF-8");
		marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, Boolean.TRUE);
		// An ApplicationProperties object is written with the root ApplicationProperties.
		QName name = new QName(object.getClass().getSimpleName());
		final JAXBElement<T> element = new JAXBElement<>(name, jaxbClass, object);
		marshaller.marshal(element, sw);
		return sw.toString();
	}

	public static <T> T unMarshal(final String xmlContent,Class<T> jaxbClass ) throws JAXBException {
		log.trace("Unmarshal message : \n\n{}",xmlContent);
		StringReader sr = new StringReader(xmlContent);
		Unmarshaller unmarshaller = jaxbContext.createUnmarshaller();
		// Parse without DTDs or external entities
		XMLInputFactory xif = XMLInputFactory.newFactory();
		xif.setProperty(XMLInputFactory.IS_SUPPORTING_EXTERNAL_ENTITIES, false);
		xif.setProperty(XMLInputFactory.SUPPORT_DTD, false);
		XMLStreamReader xsr;
		try {
			xsr = xif.createXMLStreamReader(sr);
		} catch (XMLStreamException e) {
			throw new JAXBException(e);
		}
		// Binding by declared type means the root element's name is not matched against jaxbClass.
		JAXBElement<T> jaxbElement = unmarshaller.unmarshal(xsr, jaxbClass);
		return jaxbElement.getValue();

	}
	
}
