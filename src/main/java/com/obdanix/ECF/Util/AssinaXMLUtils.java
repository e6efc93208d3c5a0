/*
 * Signs an XML file with the private key and certificate from a PKCS#12 keystore and returns the
 * signed document as text. The keystore is opened first to find the key and certificate. The file
 * is then parsed namespace-aware, and a signature over the whole document is placed inside the
 * chosen element. Finally the DOM is serialised to UTF-8. Any failure along the way is logged and
 * the method returns null.
 */
package com.obdanix.ECF.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.xml.crypto.dsig.CanonicalizationMethod;
import javax.xml.crypto.dsig.DigestMethod;
import javax.xml.crypto.dsig.Reference;
import javax.xml.crypto.dsig.SignatureMethod;
import javax.xml.crypto.dsig.SignedInfo;
import javax.xml.crypto.dsig.Transform;
import javax.xml.crypto.dsig.XMLSignature;
import javax.xml.crypto.dsig.XMLSignatureFactory;
import javax.xml.crypto.dsig.dom.DOMSignContext;
import javax.xml.crypto.dsig.keyinfo.KeyInfo;
import javax.xml.crypto.dsig.keyinfo.KeyInfoFactory;
import javax.xml.crypto.dsig.keyinfo.X509Data;
import javax.xml.crypto.dsig.spec.C14NMethodParameterSpec;
import javax.xml.crypto.dsig.spec.TransformParameterSpec;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Assinatura digital (XML DSig envelopada, RSA-SHA256) dos arquivos XML do Bloco X com o
 * certificado A1 (PFX) da empresa.
 */
public class AssinaXMLUtils {

    /**
     * Assina o XML do arquivo caminho com o certificado e a senha dados. A assinatura cobre o
     * documento inteiro e é incluída no elemento raiz tipo (ReducaoZ ou Estoque). Devolve o XML
     * assinado, ou null se não foi possível assinar.
     */
    public String assinaXML(String caminho, String certificado, String senha, String tipo) {
        try {
            KeyStore ks = KeyStore.getInstance("PKCS12");
            try (InputStream in = new FileInputStream(certificado)) {
                // A null password is read as an empty one, both for opening the store and, below,
                // for recovering the key.
                ks.load(in, senha == null ? new char[0] : senha.toCharArray());
            }
            String alias = null;
            Enumeration<String> aliases = ks.aliases();
            // Takes the first alias that holds a private key and skips certificate-only entries;
            // if no entry holds one, alias stays null.
            while (aliases.hasMoreElements() && alias == null) {
                String a = aliases.nextElement();
                if (ks.isKeyEntry(a)) {
                    alias = a;
                }
            }
            PrivateKey chave = (PrivateKey) ks.getKey(alias, senha == null ? new char[0] : senha.toCharArray());
            X509Certificate cert = (X509Certificate) ks.getCertificate(alias);

            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(new File(caminho));
            // Uses the first element named tipo anywhere in the document; when there is none, the
            // signature goes under the document root instead.
            Element raiz = doc.getElementsByTagName(tipo).getLength() > 0 ? (Element) doc.getElementsByTagName(tipo).item(0) : doc.getDocumentElement();

            XMLSignatureFactory fac = XMLSignatureFactory.getInstance("DOM");
            List<Transform> transforms = new ArrayList<>();
            transforms.add(fac.newTransform(Transform.ENVELOPED, (TransformParameterSpec) null));
            transforms.add(fac.newTransform(CanonicalizationMethod.INCLUSIVE, (TransformParameterSpec) null));
            // The empty URI points at the whole document. The enveloped transform leaves the
            // Signature element out of its own digest, and inclusive canonicalisation is applied
            // before hashing with SHA-256.
            Reference ref = fac.newReference("", fac.newDigestMethod(DigestMethod.SHA256, null), transforms, null, null);
            SignedInfo si = fac.newSignedInfo(
                    fac.newCanonicalizationMethod(CanonicalizationMethod.INCLUSIVE, (C14NMethodParameterSpec) null),
                    fac.newSignatureMethod(SignatureMethod.RSA_SHA256, null),
                    Collections.singletonList(ref));
            KeyInfoFactory kif = fac.getKeyInfoFactory();
            // KeyInfo carries the signer's X.509 certificate, so a verifier can check the
            // signature from the document alone.
            X509Data x509 = kif.newX509Data(Collections.singletonList(cert));
            KeyInfo ki = kif.newKeyInfo(Collections.singletonList(x509));

            XMLSignature assinatura = fac.newXMLSignature(si, ki);
            // Signing appends the Signature element as the last child of raiz in the in-memory
            // document, which is why the DOM is serialised afterwards.
            assinatura.sign(new DOMSignContext(chave, raiz));

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            TransformerFactory.newInstance().newTransformer().transform(new DOMSource(doc), new StreamResult(out));
            return out.toString("UTF-8");
        } catch (Exception e) {
            LogUtils.error(e);
            return null;
        }
    }
}
