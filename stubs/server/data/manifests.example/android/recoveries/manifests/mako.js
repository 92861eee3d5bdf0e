{
  "manufacturer": "LG",
  "device_name": "Nexus 4",
  "twrp_install_command": "",
  "cwmr_install_command": "/data/data/PACKAGE.NAME/files/flash_image recovery %s",
  "recoveries": [
    {"name": "TWRP v. 2.8.7.0", "url": "https://downloads.example/android/recoveries/mako/twrp-2.8.7.0-mako.img"},
    {"name": "CWR Touch v. 6.0.4.7", "url": "https://downloads.example/android/recoveries/mako/cwm-touch-6.0.4.7-mako.img"}
  ]
}
