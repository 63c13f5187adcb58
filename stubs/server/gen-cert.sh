#!/bin/bash
# Makes, if missing or if the names in ./hosts changed, the stand-in server's self-signed
# certificate (work/cert.pem, work/key.pem; subjectAltName = every name in ./hosts and 127.0.0.1)
# and a Java trust store holding it (work/truststore.jks, password changeit) for
# -Djavax.net.ssl.trustStore. The JDK checks the SAN before the app's own HostnameVerifier.
set -euo pipefail
cd "$(dirname "$0")"
mkdir -p work
san="$(awk '!/^#/ && NF >= 2 { for (i = 2; i <= NF; i++) printf "DNS:%s,", $i }' hosts)IP:127.0.0.1"
if [ -s work/cert.pem ] && [ -s work/key.pem ] && [ -s work/truststore.jks ] \
   && [ "$(cat work/cert.san 2>/dev/null)" = "$san" ]; then
  exit 0
fi
rm -f work/cert.pem work/key.pem work/truststore.jks
openssl req -x509 -newkey rsa:2048 -nodes -days 3650 -subj "/CN=api-account.example" \
  -addext "subjectAltName=$san" -keyout work/key.pem -out work/cert.pem 2>/dev/null
keytool -importcert -noprompt -alias stand-in -file work/cert.pem \
  -keystore work/truststore.jks -storepass changeit >/dev/null 2>&1
echo "$san" > work/cert.san
echo "gen-cert: work/cert.pem and work/truststore.jks for $san"
