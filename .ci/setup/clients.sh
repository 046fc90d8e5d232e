# clients: the Swing management client's tests run on a virtual display (Xvfb), started on :99.
apt-get update -qq
apt-get install -y -qq xvfb >/dev/null
Xvfb :99 -nolisten tcp >/dev/null 2>&1 &
export DISPLAY=:99
