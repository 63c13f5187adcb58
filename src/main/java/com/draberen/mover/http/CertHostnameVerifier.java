/*
 * Accepts a TLS peer only when the first RDN of the leaf certificate's subject is the CN
 * *.cloudsync.example and the hostname matches that pattern through matchesHost. Any exception
 * raised on the way yields false, for example an empty chain or a certificate that is not X.509.
 */
package com.draberen.mover.http;

import java.security.cert.X509Certificate;
import java.util.Locale;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLSession;

public class CertHostnameVerifier  implements HostnameVerifier {

	@Override
	public boolean verify(String hostname, SSLSession session) {
		boolean flag;
		try {
			X509Certificate cert = (X509Certificate) session.getPeerCertificates()[0];
			
			String name[] = cert.getSubjectDN().getName().split(",");
			// The prefix check ignores case, so "cn=" passes as well.
			if (!name[0].regionMatches(true, 0, "CN=", 0, 3)) {
				return false;
			}
			// First RDN of the subject without its "CN=" prefix
			String commonName = name[0].substring(3);
			
			if(commonName.equals("*.cloudsync.example") && matchesHost(hostname, commonName))
				flag = true;
			else
				flag = false;
		} catch (Exception exception) {
			exception.printStackTrace();
			flag = false;
		}
		

		return flag;
	}
	
	/**
	 * Compares a hostname with a pattern without regard to case. The pattern may hold at most one
	 * '*', and it must come before the first dot. For example, a.cloudsync.example matches
	 * *.cloudsync.example, while a.b.cloudsync.example and cloudsync.example do not.
	 */
	public static boolean matchesHost(String referenceName, String pattern) {
        // See if we've got any characters in the strings.
        if(referenceName == null || referenceName.isEmpty()
                || pattern == null || pattern.isEmpty())
        {
            return false;
        }

        // Use the pattern as a template from which we check the beginning and end.
        referenceName = referenceName.toLowerCase(Locale.US);
        pattern = pattern.toLowerCase(Locale.US);
        if(!pattern.contains("*"))
        {
            return referenceName.equals(pattern);
        }

        int wildcardIndex = pattern.indexOf('*');
        int firstDot = pattern.indexOf('.');
        if(firstDot == -1 || wildcardIndex > firstDot
                || pattern.indexOf('*', wildcardIndex + 1) != -1)
        {
            return false;
        }

        String prefix = pattern.substring(0, wildcardIndex);
        String suffix = pattern.substring(wildcardIndex + 1);
        if(referenceName.length() < prefix.length() + suffix.length()
                || !referenceName.startsWith(prefix)
                || !referenceName.endsWith(suffix))
        {
            return false;
        }

        // The wildcard covers exactly one label.
        String wildcardPart = referenceName.substring(prefix.length(),
                referenceName.length() - suffix.length());
        if(wildcardPart.indexOf('.') != -1)
        {
            return false;
        }
        // A bare '*' must cover at least one character: under *.x the host .x is rejected, while
        // under a*.x the host a.x passes.
        return !(prefix.isEmpty() && wildcardPart.isEmpty());
    }

}
