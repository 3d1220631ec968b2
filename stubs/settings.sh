# Settings shared by the native-lib stand-in and the stand-in backend: draws random AES settings
# for this shell where none are set. Use: . stubs/settings.sh
: "${AES_IV:=$(head -c 12 /dev/urandom | base64)}"
: "${AES_PASSWORD:=$(head -c 24 /dev/urandom | base64)}"
: "${AES_SALT:=$(head -c 12 /dev/urandom | base64)}"
export AES_IV AES_PASSWORD AES_SALT
